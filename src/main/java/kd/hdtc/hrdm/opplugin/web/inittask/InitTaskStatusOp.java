/*
 * Operation plugin of the task list's status operations on hrdm_inittask, with the same changes
 * the task page makes: markfinish (migrating → finished), markmigrate (finished → migrating,
 * manual), suspend (migrating → paused) and continue (paused → migrating). Tasks in another status
 * are left as they are.
 */
package kd.hdtc.hrdm.opplugin.web.inittask;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrdm.business.application.service.inittask.IInitTaskApplicationService;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;

/**
 * 迁移任务状态操作
 */
public class InitTaskStatusOp extends AbstractOperationServicePlugIn {

    /** Operation key to the status a task must have for it. */
    private static final Map<String, String> FROM_STATUS =
        ImmutableMap.of("markfinish", "B", "markmigrate", "C", "suspend", "B", "continue", "D");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operateKey = e.getOperationKey();
        IInitTaskDomainService taskService = ServiceFactory.getService(IInitTaskDomainService.class);
        DynamicObject[] tasks = Arrays.stream(e.getDataEntities())
            .filter(task -> task.getString("taskstatus").equals(FROM_STATUS.get(operateKey)))
            .toArray(DynamicObject[]::new);
        if ("markfinish".equals(operateKey)) {
            taskService.markFinish(tasks);
        } else if ("continue".equals(operateKey)) {
            ServiceFactory.getService(IInitTaskApplicationService.class).continueTask(tasks);
        } else {
            for (DynamicObject task : tasks) {
                if ("markmigrate".equals(operateKey)) {
                    task.set("tasktype", "0");
                }
                task.set("taskstatus", "markmigrate".equals(operateKey) ? "B" : "D");
                task.set("taskendtime", null);
                task.set("modifier", RequestContext.get().getCurrUserId());
                task.set("modifytime", new Date());
                taskService.save(task);
            }
        }
    }
}
