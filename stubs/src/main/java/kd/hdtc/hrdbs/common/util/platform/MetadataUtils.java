// Stand-in for the hrdbs base module's metadata helper (host platform API): runtime types and design items.
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import standin.Meta;

public class MetadataUtils {

    /** Runtime type of an entity (a QueryEntityType for a query number). */
    public static MainEntityType getMainEntityType(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }

    /** Design items: the entity, its fields, each entry and its fields; empty when unknown. */
    public static List<EntityItem<?>> getAllEntityItems(String number) {
        EntityMetadata meta = EntityMetadata.of(number);
        return meta == null ? new ArrayList<>() : meta.getItems();
    }

    /** Whether the entity is a history-model entity (metadata "hisModel": true). */
    public static boolean hisEntity(String number) {
        JSONObject meta = Meta.get(number);
        return meta != null && meta.getBooleanValue("hisModel");
    }

    /** The form of a number, or null. */
    public static FormMetadata getFormMetadataByNumber(String number) {
        return FormMetadata.of(number);
    }
}
