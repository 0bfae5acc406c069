// Stand-in for the platform's metadata store (host platform API): numbers, ids and design metadata of the registry.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import standin.Meta;

public class MetadataDao {

    /** True when a metadata with that number exists. */
    public static boolean checkNumber(String number) {
        return Meta.exists(number);
    }

    /** Metadata id of a number (metadata "id", default the number), or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return Meta.idOf(number);
    }

    /** Number of a metadata id, or null. */
    public static String getNumberById(String id) {
        return Meta.numberOf(id);
    }

    /** {@link EntityMetadata} (Entity) or {@link FormMetadata} (Form) of a metadata id; null when unknown. */
    public static AbstractElement readRuntimeMeta(String id, MetaCategory category) {
        String number = Meta.numberOf(id);
        if (number == null) {
            return null;
        }
        return category == MetaCategory.Entity ? EntityMetadata.of(number) : FormMetadata.of(number);
    }

    /**
     * Stand-in: registers (or replaces) a metadata in the same JSON form as metadata files;
     * its tables are described anew. Returns its id.
     */
    public static String save(JSONObject meta) {
        Meta.register(meta);
        return Meta.idOf(meta.getString("number"));
    }

    /** Stand-in: removes the metadata with that id (or number); its tables stay until dropped. */
    public static void delete(String id) {
        String number = Meta.numberOf(id);
        if (number != null) {
            Meta.remove(number);
        }
    }
}
