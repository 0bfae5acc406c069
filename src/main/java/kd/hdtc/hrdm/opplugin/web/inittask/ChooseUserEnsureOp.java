/*
 * Operation plugin of "ensure" on hrdm_chooseuser: writes the chosen users into the leaders
 * (operate settaskleader) or the process persons of every task listed in "taskids".
 */
package kd.hdtc.hrdm.opplugin.web.inittask;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;

/**
 * 调整任务负责人/处理人
 */
public class ChooseUserEnsureOp extends AbstractOperationServicePlugIn {

    /**
     * For each ensure entity, every task id listed in its taskids gets the chosen users copied in
     * and is saved one task at a time.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        IInitTaskDomainService taskService = ServiceFactory.getService(IInitTaskDomainService.class);
        for (DynamicObject choice : e.getDataEntities()) {
            // Any operate other than "settaskleader", null or empty included, writes the process
            // persons instead of the leaders.
            String field = "settaskleader".equals(choice.getString("operate")) ? "taskleader" : "taskprocessperson";
            // taskids holds a JSON array of ids, so "[100,101]" updates two tasks.
            List<Long> taskIds = JSON.parseArray(choice.getString("taskids"), Long.class);
            for (Long taskId : taskIds) {
                DynamicObject task = taskService.getTask(taskId);
                // The task's field is cleared before the copy, so the chosen users replace the old
                // ones rather than join them.
                HrdmDynamicObjectUtils.copyMulBasedata(choice, task, field);
                taskService.save(task);
            }
        }
    }
}
