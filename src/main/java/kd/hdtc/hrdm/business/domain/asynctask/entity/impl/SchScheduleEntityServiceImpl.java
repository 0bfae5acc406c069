/*
 * The middle-table job: starts every waiting generation task.
 */
package kd.hdtc.hrdm.business.domain.asynctask.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.asynctask.IAsyncTaskDomanService;
import kd.hdtc.hrdm.business.domain.asynctask.entity.ISchScheduleEntityService;
import kd.hdtc.hrdm.business.domain.asynctask.impl.AsyncTaskDomanServiceImpl;
import kd.hdtc.hrdm.common.constants.AsyncTaskSceneConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Runs as the scheduled job that drains the waiting middle-table generation tasks.
 */
public class SchScheduleEntityServiceImpl implements ISchScheduleEntityService {

    @Override
    public void executeMiddleJob() {
        // The service is fetched once, outside the loop.
        IAsyncTaskDomanService asyncTaskDomanService = ServiceFactory.getService(IAsyncTaskDomanService.class);
        // Only ids are read, for tasks of the middle-table scene with status WAITING. When there
        // are none, the loop below does nothing.
        DynamicObject[] tasks = new HRBaseServiceHelper("hrdm_asynchtask").query("id",
                new QFilter("scene", "=", AsyncTaskSceneConstants.SCENE_MIDTABLE_GENERATE)
                        .and("taskstatus", "=", AsyncTaskDomanServiceImpl.WAITING).toArray());
        // Tasks run one after another in this thread. startJob catches runtime failures and marks
        // that task failed, so the remaining tasks still run.
        for (DynamicObject task : tasks) {
            asyncTaskDomanService.startJob(task.getLong("id"));
        }
    }
}
