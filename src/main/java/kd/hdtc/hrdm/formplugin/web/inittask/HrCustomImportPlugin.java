/*
 * Links an import run to an init task. The start page reads the "taskid" custom param into the
 * import's extension params. Each object is stamped with the import batch id and that task id
 * before it is saved. After the import completes, the task's execution detail with operation "A"
 * is looked up. The task moves from status "A" to "B", and the first detail is marked finished.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.plugin.AfterImportCompleteArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * hr通用导入插件
 *
 */
public class HrCustomImportPlugin implements HRImportPlugin {

    private IInitTaskDomainService iInitTaskDomainService;
    private ITaskExecInfoDetailDomainService taskDetailDomainService;

    /**
     * Both domain services are looked up once per plugin instance and used only in
     * afterImportComplete.
     */
    public HrCustomImportPlugin() {
        this.iInitTaskDomainService = ServiceFactory.getService(IInitTaskDomainService.class);
        this.taskDetailDomainService = ServiceFactory.getService(ITaskExecInfoDetailDomainService.class);
    }

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        IFormView viewNoPlugin = SessionManager.getCurrent().getViewNoPlugin(args.getPageId());
        Object taskId = viewNoPlugin.getFormShowParameter().getCustomParam("taskid");
        // Requires the "taskid" custom param; its string form travels as the ext params read by
        // the later hooks.
        args.setExtParams(taskId.toString());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        DynamicObject[] dys = (DynamicObject[]) args.getDynamicObjects();
        for (DynamicObject dyc : dys) {
            // The import context's task pk id becomes the batch number on every imported object.
            dyc.set("initbatchnumber", args.getContext().getTaskPkId());
            // The ext params must be a numeric string, because they are parsed as the task id.
            dyc.set("hrdmtaskid", Long.parseLong(args.getExtParams()));
        }
    }

    @Override
    public void afterImportComplete(AfterImportCompleteArgs args) {
        HRImportPlugin.super.afterImportComplete(args);
        //回写执行详情状态
        String taskIdStr = args.getExtParams();
        // Without a task id nothing is written back.
        if (HRStringUtils.isEmpty(taskIdStr)) {
            return;
        }
        // Finds execution details of this task with operation "A"; only the first match is used
        // below.
        DynamicObject[] execInfoDetails = taskDetailDomainService.query("id,execstatus,begindate,enddate,errormsg,errormsg_tag,operation,inittask",
                new QFilter("inittask", "=", Long.parseLong(taskIdStr)).and("operation", "=", "A").toArray());
        // With no matching detail, neither the task nor any detail changes.
        if (execInfoDetails.length > 0){
            DynamicObject task = iInitTaskDomainService.getTask(Long.parseLong(taskIdStr));
            // Only a task in status "A" moves to "B" and records the current user, time and
            // current detail. In any other status the task is left unchanged, but the detail is
            // still finished below.
            if (HRStringUtils.equals(task.getString("taskstatus"), "A")) {
                task.set("taskstatus", "B");
                task.set("modifier", RequestContext.get().getCurrUserId());
                task.set("modifytime", new Date());
                task.set("currentdetail",execInfoDetails[0]);
                iInitTaskDomainService.save(task);
            }
            // The begin date is set to now just before finish is called with the task id.
            execInfoDetails[0].set("begindate",new Date());
            taskDetailDomainService.finish(task.getLong("id"),execInfoDetails[0]);
        }
    }
}
