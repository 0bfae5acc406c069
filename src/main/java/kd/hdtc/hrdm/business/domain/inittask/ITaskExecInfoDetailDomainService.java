/*
 * Domain service of task execution details (hrdm_taskexecinfodetail): one row per task and
 * operation (A scheme or import, B init check, C biz check, D sync) with its run status.
 */
package kd.hdtc.hrdm.business.domain.inittask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 任务执行明细领域服务
 */
public interface ITaskExecInfoDetailDomainService {

    /** The detail by id, or null. */
    DynamicObject queryOne(long detailId);

    /** Details matching the filters; never null. */
    DynamicObject[] query(String selectFields, QFilter[] filters);

    /** Saves the details. */
    void save(DynamicObject[] details);

    /** Marks the detail finished; an automatic migrating task then runs its next operation. */
    void finish(long taskId, DynamicObject detail);
}
