/*
 * Domain service of data comparison tasks (hrdm_datacomparison): finding a task by number and
 * comparing its migrated middle-table rows with the business records.
 */
package kd.hdtc.hrdm.business.domain.datacomparison;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据比对领域服务
 */
public interface IDataComparisonDomainService {

    /** The comparison task with exactly this number, or null. */
    DynamicObject queryByNumber(String number);

    /**
     * Compares every middle-table row of the task's migration task with its business record and
     * writes one hrdm_cpresultdata per row and compared entity; cpstatus becomes C, or D on failure.
     */
    void startComparison(long dataComparisonId);
}
