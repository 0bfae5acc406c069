// Stand-in for the platform's save service (host platform API): stores rows directly (no operation plugins).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {

    /** Stores every row (ids assigned to new rows and entry rows); returns their primary keys. */
    public static Object[] save(DynamicObject[] rows) {
        Object[] pks = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Store.save(rows[i]);
            pks[i] = rows[i].getPkValue();
        }
        return pks;
    }
}
