// Stand-in for the HR layer's data helper (host platform API): reads and writes rows of one entity.
package kd.hr.hbp.business.servicehelper;


import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The full row of a key (a String key is converted to the entity's key type), or null. */
    public DynamicObject queryOne(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, filters);
    }

    /** The first matching row with the id and the selected fields, or null. */
    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, new QFilter[] {filter});
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, "*", filters);
    }

    /** Matching rows with the id and the selected fields; never null. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, fields, filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, fields, filters, orderBy);
    }

    /** Number of rows of {@code entity} matching the filters. */
    public int count(String entity, QFilter[] filters) {
        return Store.find(entity, filters, null).size();
    }

    public boolean isExists(QFilter filter) {
        return !Store.find(entityName, new QFilter[] {filter}, null).isEmpty();
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(new QFilter[] {filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    /** An empty row of the entity with its defaults. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Stores the row (new ids assigned); returns its key. */
    public Object saveOne(DynamicObject row) {
        return SaveServiceHelper.save(new DynamicObject[] {row})[0];
    }

    public Object[] save(DynamicObject[] rows) {
        return SaveServiceHelper.save(rows);
    }

    /** Deletes the matching rows; returns how many. */
    public int deleteByFilter(QFilter[] filters) {
        return DeleteServiceHelper.delete(entityName, filters);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }

    /** Rows of these keys. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(entityName));
    }
}
