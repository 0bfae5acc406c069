// Stand-in for the platform's delete service (host platform API): removes rows directly.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class DeleteServiceHelper {

    /** Deletes the matching rows; returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject row : Store.find(entity, filters, null)) {
            Store.delete(entity, row.getPkValue());
            n++;
        }
        return n;
    }
}
