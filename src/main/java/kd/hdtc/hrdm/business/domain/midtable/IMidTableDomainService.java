/*
 * Reads and updates the rows of a generated middle table (entity number = the template's
 * intermediatetable).
 */
package kd.hdtc.hrdm.business.domain.midtable;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IMidTableDomainService {

    /** Rows of the middle table with the selected fields; never null. */
    DynamicObject[] queryPageCollection(String midTableNumber, String selectFields, QFilter[] filters);

    /** Saves the new initstatus of the rows and stamps their modifytime. */
    void updateMidForDisuse(List<DynamicObject> rows, String midTableNumber);

    /** "true" when every row may be revised, else the reason. */
    String getMidTableDataStatusCheckResult(String midTableNumber, Object[] pks);

    /** Number of matching rows. */
    int queryCount(String midTableNumber, QFilter[] filters);

    /** Ids of the matching rows. */
    Set<Long> getErrorDataPkIdSet(String midTableNumber, QFilter filter);
}
