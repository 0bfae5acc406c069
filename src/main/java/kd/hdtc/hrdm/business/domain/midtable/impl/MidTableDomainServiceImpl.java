/*
 * Middle-table rows through the HR base-service helper: page queries, discard updates, the
 * batch-revise status check, counts and failed ids.
 */
package kd.hdtc.hrdm.business.domain.midtable.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.domain.midtable.IMidTableDomainService;
import kd.hdtc.hrdm.common.enums.OperateEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MidTableDomainServiceImpl implements IMidTableDomainService {

    @Override
    public DynamicObject[] queryPageCollection(String midTableNumber, String selectFields, QFilter[] filters) {
        // A new helper is built per call because the entity number differs for each middle table.
        return new HRBaseServiceHelper(midTableNumber).query(selectFields, filters);
    }

    /**
     * The given rows may carry only id and initstatus, so their status is copied onto the full
     * stored rows, which are saved.
     */
    @Override
    public void updateMidForDisuse(List<DynamicObject> rows, String midTableNumber) {
        // Rows must have distinct primary keys: Collectors.toMap throws IllegalStateException on a
        // repeated key.
        Map<Object, String> statusMap = rows.stream()
            .collect(Collectors.toMap(DynamicObject::getPkValue, row -> row.getString("initstatus")));
        // Ids that are no longer stored match nothing and are passed over without error.
        DynamicObject[] stored = new HRBaseServiceHelper(midTableNumber)
            .query(new QFilter("id", "in", statusMap.keySet()).toArray());
        // One timestamp is shared by all rows saved in this call.
        Date now = new Date();
        for (DynamicObject row : stored) {
            row.set("initstatus", statusMap.get(row.getPkValue()));
            row.set("modifytime", now);
        }
        SaveServiceHelper.save(stored);
    }

    /**
     * Discarded and synced rows (the statuses discard leaves alone) cannot be revised.
     */
    @Override
    public String getMidTableDataStatusCheckResult(String midTableNumber, Object[] pks) {
        // Only stored rows are counted, by whether their initstatus is in the handle-status list
        // of the discard operation; five selected rows with two in that list give refused = 2.
        long refused = Arrays.stream(queryPageCollection(midTableNumber, "id,initstatus",
                new QFilter("id", "in", Arrays.asList(pks)).toArray()))
            .filter(row -> OperateEnum.DISCARD.getHandleStatusList().contains(row.getString("initstatus")))
            .count();
        if (refused == 0) {
            // Success is the literal text "true", so callers compare the returned string rather
            // than a boolean.
            return "true";
        }
        // The refused count fills the %1$s placeholder of the localized message.
        return ResManager.loadKDString("所选数据中有%1$s条已废弃或已同步的数据，不能修订。",
            "MidTableDomainServiceImpl_0", "hdtc-hrdm-business", refused);
    }

    @Override
    public int queryCount(String midTableNumber, QFilter[] filters) {
        // Counts by loading the ids of all matching rows and taking the array length.
        return queryPageCollection(midTableNumber, "id", filters).length;
    }

    @Override
    public Set<Long> getErrorDataPkIdSet(String midTableNumber, QFilter filter) {
        // The single filter is wrapped into an array, and the set keeps each id once.
        return Arrays.stream(queryPageCollection(midTableNumber, "id", new QFilter[] {filter}))
            .map(row -> row.getLong("id")).collect(Collectors.toSet());
    }
}
