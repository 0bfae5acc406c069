// Stand-in for the platform's business data service (host platform API): typed rows read from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataServiceHelper {

    /** The full row, or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return pk == null ? null : Store.load(entity, pk);
    }

    /** The first matching full row, or null. */
    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        List<DynamicObject> rows = Store.find(entity, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Matching rows holding the id and the selected fields (references read whole). */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : Store.find(entity, filters, orderBy)) {
            out.add(select(row, fields));
        }
        return out.toArray(new DynamicObject[0]);
    }

    /** An empty row of the entity with its defaults. */
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** A row of the same type holding the id and the first segment of every selected field; "*" or blank keeps all. */
    static DynamicObject select(DynamicObject row, String fields) {
        if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
            return row;
        }
        DynamicObject out = new DynamicObject(row.getDataEntityType());
        out.values().put("id", row.values().get("id"));
        for (String f : fields.split(",")) {
            String key = f.trim().split("[\\s.]")[0];
            key = row.values().containsKey(key) || !key.endsWith("_id") ? key : key.substring(0, key.length() - 3);
            if (row.values().containsKey(key)) {
                out.values().put(key, row.values().get(key));
            }
        }
        return out;
    }
}
