/*
 * Design metadata of generated middle tables through the metadata store.
 */
package kd.hdtc.hrdm.business.domain.common.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdm.business.domain.common.IInitMetadataDomainService;
import kd.hdtc.hrdm.business.domain.midtable.middle.bo.MetadataBo;

public class InitMetadataDomainServiceImpl implements IInitMetadataDomainService {

    @Override
    public Map<String, MetadataBo> getMetadataBoMap(Set<String> entityNumbers) {
        Map<String, MetadataBo> metadataBoMap = new HashMap<>();
        // Numbers for which checkNumber is false are left out, so the map can be smaller than the
        // set. Each kept number maps to its Entity-category id wrapped in a MetadataBo, and an
        // empty set gives an empty map.
        entityNumbers.stream().filter(MetadataDao::checkNumber)
                .forEach(number -> metadataBoMap.put(number, new MetadataBo(MetadataDao.getIdByNumber(number, MetaCategory.Entity))));
        return metadataBoMap;
    }

    @Override
    public void deleteMetadata(String metadataId, String bizAppId, String bizCloudId) {
        // Removal goes by metadataId alone.
        MetadataDao.delete(metadataId);
    }
}
