// Stand-in for the HR layer's data helper (host platform API): reads and writes rows of one entity.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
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

    /** Number of rows of {@code entity} matching the filters. */
    public int count(String entity, QFilter[] filters) {
        return Store.find(entity, filters, null).size();
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }
}
