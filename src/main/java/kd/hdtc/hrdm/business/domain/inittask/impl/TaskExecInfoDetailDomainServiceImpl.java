/*
 * Execution details on hrdm_taskexecinfodetail: reads and saves them, and finishes one (clearing
 * its error), which for an automatic migrating task starts the next operation of its chain.
 */
package kd.hdtc.hrdm.business.domain.inittask.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;

/**
 * 任务执行明细领域服务实现
 */
public class TaskExecInfoDetailDomainServiceImpl implements ITaskExecInfoDetailDomainService {

    /** Detail entity. */
    private static final String ENTITY = "hrdm_taskexecinfodetail";

    @Override
    public DynamicObject queryOne(long detailId) {
        return BusinessDataServiceHelper.loadSingle(detailId, ENTITY);
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(ENTITY, selectFields, filters);
    }

    @Override
    public void save(DynamicObject[] details) {
        SaveServiceHelper.save(details);
    }

    @Override
    public void finish(long taskId, DynamicObject detail) {
        detail.set("execstatus", "2");
        detail.set("enddate", new Date());
        HrdmDynamicObjectUtils.setBigText(detail, "errormsg", null);
        save(new DynamicObject[] {detail});
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, InitTaskDomainServiceImpl.ENTITY);
        // A paused or finished task does not go on.
        if ("1".equals(task.getString("tasktype")) && "B".equals(task.getString("taskstatus"))) {
            AutoTaskRunner.runNext(taskId, detail.getString("operation"));
        }
    }
}
