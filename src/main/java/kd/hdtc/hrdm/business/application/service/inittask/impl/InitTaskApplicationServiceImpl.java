/*
 * Resumes paused migration tasks: back to migrating, saved, and for an automatic task the current
 * operation runs again (or the next one when the current one had finished).
 */
package kd.hdtc.hrdm.business.application.service.inittask.impl;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.business.application.service.inittask.IInitTaskApplicationService;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.impl.AutoTaskRunner;
import kd.hdtc.hrdm.common.util.HrdmCacheUtils;

/**
 * 迁移任务应用服务实现
 */
public class InitTaskApplicationServiceImpl implements IInitTaskApplicationService {

    /**
     * Each task is handled on its own: it is saved first, and only then, if it qualifies, its
     * current step is run again. A null array throws, and an empty one does nothing.
     */
    @Override
    public void continueTask(DynamicObject[] tasks) {
        for (DynamicObject task : tasks) {
            // Every passed task gets status B, whatever status it had before.
            task.set("taskstatus", "B");
            task.set("modifier", RequestContext.get().getCurrUserId());
            task.set("modifytime", new Date());
            // The task is saved before any runner call below, so the stored task already has the
            // new status when the runner starts.
            ServiceFactory.getService(IInitTaskDomainService.class).save(task);
            // Clears the cache entry keyed by the task id plus "_exceptionendtag"; for example,
            // task 1001 clears "1001_exceptionendtag".
            HrdmCacheUtils.remove(task.getLong("id") + "_exceptionendtag");
            DynamicObject detail = task.getDynamicObject("currentdetail");
            // Only tasks of type "1" that have a current detail go on; any other task stops once
            // it is saved.
            if (!"1".equals(task.getString("tasktype")) || detail == null) {
                continue;
            }
            String operation = detail.getString("operation");
            // When execstatus is "2", runNext is called with the current operation; any other
            // execstatus, null included, runs the same operation again.
            if (!"2".equals(detail.getString("execstatus"))) {
                AutoTaskRunner.run(task.getLong("id"), operation);
            } else {
                AutoTaskRunner.runNext(task.getLong("id"), operation);
            }
        }
    }
}
