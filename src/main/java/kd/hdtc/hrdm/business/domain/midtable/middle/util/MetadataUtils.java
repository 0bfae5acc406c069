/*
 * Metadata lookups of generated middle tables: runtime type, existence and design-time fields.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;

public final class MetadataUtils {

    private MetadataUtils() {
    }

    /** Runtime type of the entity with that number. */
    public static MainEntityType getMainEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }

    /** Whether metadata with that number exists. */
    public static boolean isExist(String number) {
        return MetadataDao.checkNumber(number);
    }

    /** Design-time items of the entity, the entity item itself left out. */
    public static List<EntityItem<?>> getEntityFieldItems(String number) {
        return kd.hdtc.hrdbs.common.util.platform.MetadataUtils.getAllEntityItems(number).stream()
                .filter(item -> !number.equals(item.getKey())).collect(Collectors.toList());
    }
}
