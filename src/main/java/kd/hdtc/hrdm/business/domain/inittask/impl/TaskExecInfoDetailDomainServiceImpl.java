/*
 * Execution details on hrdm_taskexecinfodetail: reads and saves them, and finishes one, which for
 * an automatic migrating task starts the next operation of its chain.
 */
package kd.hdtc.hrdm.business.domain.inittask.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.common.constants.TaskExecInfoDetailConstants;

/**
 * 任务执行明细领域服务实现
 */
public class TaskExecInfoDetailDomainServiceImpl implements ITaskExecInfoDetailDomainService {

    /** Detail entity. */
    public static final String ENTITY = "hrdm_taskexecinfodetail";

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
        save(new DynamicObject[] {detail});
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, InitTaskDomainServiceImpl.ENTITY);
        // The automatic chain is A -> B -> D; a paused or finished task does not go on.
        List<String> chain = new ArrayList<>(TaskExecInfoDetailConstants.AUTO_TASK_OPERATIONS);
        int next = chain.indexOf(detail.getString("operation")) + 1;
        if (task != null && "1".equals(task.getString("tasktype")) && "B".equals(task.getString("taskstatus"))
            && next > 0 && next < chain.size()) {
            AutoTaskRunner.run(taskId, chain.get(next));
        }
    }
}
