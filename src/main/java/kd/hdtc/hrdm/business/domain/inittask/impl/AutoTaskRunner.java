/*
 * Runs one operation of an automatic migration task: marks its detail executing and makes it the
 * task's current detail, then triggers the bound integration scheme (A) or starts the middle-table
 * handle (B init check, D sync). A failure leaves the detail in error with its message. The run
 * happens in the calling thread; finishing a detail starts the next operation of the chain.
 */
package kd.hdtc.hrdm.business.domain.inittask.impl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.business.service.handle.InitValidatePageHandle;
import kd.hdtc.hrdm.business.service.handle.MidTableHandleInfo;
import kd.hdtc.hrdm.business.service.handle.SyncBizTablePageHandle;
import kd.hdtc.hrdm.common.constants.TaskExecInfoDetailConstants;
import kd.hdtc.hrdm.common.exception.KDHrdmException;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 自动任务执行
 */
public final class AutoTaskRunner {

    private AutoTaskRunner() {
    }

    /** Runs the operation (A, B or D) of the task. */
    public static void run(long taskId, String operation) {
        IInitTaskDomainService taskService = ServiceFactory.getService(IInitTaskDomainService.class);
        ITaskExecInfoDetailDomainService detailService = ServiceFactory.getService(ITaskExecInfoDetailDomainService.class);
        DynamicObject[] details = detailService.query(TaskExecInfoDetailConstants.DETAIL_FIELDS,
            new QFilter("inittask", "=", taskId).and("operation", "=", operation).toArray());
        DynamicObject task = taskService.getTask(taskId);
        DynamicObject detail = details[0];
        detail.set("execstatus", "1");
        detail.set("begindate", new Date());
        detail.set("enddate", null);
        HrdmDynamicObjectUtils.setBigText(detail, "errormsg", null);
        detailService.save(details);
        task.set("taskstatus", "B");
        task.set("currentdetail", detail);
        task.set("modifytime", new Date());
        taskService.save(task);
        try {
            if ("A".equals(operation)) {
                triggerScheme(task, detail);
            } else {
                DynamicObject template = BusinessDataServiceHelper.loadSingle(
                    task.getLong("implitemrel.initimporttemplat.id"), "hrdm_importtemp");
                MidTableHandleInfo info = new MidTableHandleInfo(taskId,
                    template == null ? null : template.getString("intermediatetable"));
                if ("B".equals(operation)) {
                    new InitValidatePageHandle(info).handle();
                } else {
                    new SyncBizTablePageHandle(info).handle();
                }
            }
        } catch (RuntimeException e) {
            DynamicObject failed = detailService.queryOne(detail.getLong("id"));
            failed.set("execstatus", "3");
            failed.set("enddate", new Date());
            HrdmDynamicObjectUtils.setBigText(failed, "errormsg", e.getMessage());
            detailService.save(new DynamicObject[] {failed});
        }
    }

    /** Runs the operation after the given one in the automatic chain A -> B -> D, if there is one. */
    public static void runNext(long taskId, String operation) {
        List<String> chain = TaskExecInfoDetailConstants.AUTO_TASK_OPERATIONS;
        int next = chain.indexOf(operation) + 1;
        if (next > 0 && next < chain.size()) {
            run(taskId, chain.get(next));
        }
    }

    /** Triggers the item's integration scheme and finishes detail A with its execution number. */
    private static void triggerScheme(DynamicObject task, DynamicObject detail) {
        DynamicObject implItem = task.getDynamicObject("implitemrel");
        String schemeEntity = implItem.getString("integrationservicetype");
        DynamicObject scheme = implItem.getDynamicObject("discheme") == null || schemeEntity.isEmpty() ? null
            : BusinessDataServiceHelper.loadSingle(implItem.getLong("discheme.id"), schemeEntity);
        if (scheme == null || !"1".equals(scheme.getString("enable"))) {
            throw new KDHrdmException(ResManager.loadKDString("迁移对象未绑定可用的启动方案。", "AutoTaskRunner_0",
                "hdtc-hrdm-business"));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("hrdmtaskid", task.getLong("id"));
        params.put("initbatchnumber", "DI" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        @SuppressWarnings("unchecked")
        Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeBizService("isc", "iscb",
            "ISCDataCopyService", "execute", scheme.getString("number"), params, new HashMap<>());
        if (!Boolean.TRUE.equals(result.get("success"))) {
            throw new KDHrdmException(String.valueOf(result.get("msg")));
        }
        task.set("diresultnumber", "schema$$" + result.get("execution_number"));
        ServiceFactory.getService(IInitTaskDomainService.class).save(task);
        ServiceFactory.getService(ITaskExecInfoDetailDomainService.class).finish(task.getLong("id"), detail);
    }
}
