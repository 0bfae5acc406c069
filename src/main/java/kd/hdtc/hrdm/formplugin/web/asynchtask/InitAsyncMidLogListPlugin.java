/*
 * List plugin for middle-table generation task logs that lets a user rerun generation and read
 * long error messages. Before the redo operation, it checks permission on the import template
 * entity and cancels redo if the user lacks it. After redo, it reads templateId and midTableNumber
 * from the form's show parameters and looks up the generation key for that table. It then creates
 * and saves a task in the middle-table generation scene, starts that task and refreshes the list.
 * Clicking a hyperlink in the list opens the row's errormsg field in a large-text form instead of
 * the normal link handling.
 */
package kd.hdtc.hrdm.formplugin.web.asynchtask;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.asynctask.IAsyncTaskDomanService;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hdtc.hrdm.common.constants.AsyncTaskSceneConstants;
import kd.hdtc.hrdm.common.util.ConvertUtils;
import kd.hdtc.hrdm.common.util.InitPermUtils;
import kd.hdtc.hrdm.formplugin.web.utils.FormUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * hdtp 异步任务日志-list插件
 */
public final class InitAsyncMidLogListPlugin extends HRDataBaseList {

    /**
     * Both services are fetched once when the plugin is created and reused by afterDoOperation.
     */
    private IImportTempDomainService importTempDomainService = ServiceFactory.getService(IImportTempDomainService.class);
    private IAsyncTaskDomanService asyncTaskDomanService = ServiceFactory.getService(IAsyncTaskDomanService.class);

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (HRStringUtils.equals(formOperate.getOperateKey(), "redo")) {
            // The check uses a fixed permission item on hrdm_importtemp; cancelling the event
            // stops the redo operation from running.
            if (!InitPermUtils.hasPermission(this.getView(), "4715a0df000000ac",
                    "hrdm_importtemp")) {
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Both parameters are read after every operation, even though only the redo branch uses
        // them.
        long templateId = ConvertUtils.toLong(getView().getFormShowParameter().getCustomParam("templateId"));
        String objNumber = ConvertUtils.toString(this.getView().getFormShowParameter().getCustomParam("midTableNumber"));
        // Only redo regenerates. The key map must hold an entry for objNumber, because
        // ImmutableMap.of rejects a null value.
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "redo")) {
            // 1. 查询暂存表字段对应的字段 全局key
            Map<String, String> map = importTempDomainService.getGenerateFieldTemplateKey(ImmutableList.of(templateId));
            // 2. 构建任务，启动任务
            DynamicObject dynamicObject = asyncTaskDomanService.createTaskAndSave(ImmutableMap.of("templateId", templateId, "generateKey", map.get(objNumber)), objNumber, ResManager.loadKDString("重新生成", "InitAsyncMidLogListPlugin_1", "hdtc-hrdm-formplugin"), AsyncTaskSceneConstants.SCENE_MIDTABLE_GENERATE);
            // startJob takes the id of the task record just saved, so creating the task must come
            // before starting it.
            asyncTaskDomanService.startJob(dynamicObject.getLong("id"));
            this.getView().showSuccessNotification(ResManager.loadKDString("正在生成中间表，请刷新查看生成状态。", "InitAsyncMidLogListPlugin_0", "hdtc-hrdm-formplugin"));
            // The refresh makes the new task's log row appear; generation itself goes on
            // asynchronously, so its status changes only show on later refreshes.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling the platform's own hyperlink handling leaves the large-text form as the only
        // response to the click.
        args.setCancel(true);
        openLargeMsgForm(args);
    }

    private void openLargeMsgForm(HyperLinkClickArgs args) {
        BillList source = (BillList) args.getHyperLinkClickEvent().getSource();
        // Shows the errormsg field of the list's focused row, looked up by its primary key in the
        // list's entity.
        FormUtils.getInstance().openLargeText(source.getEntityId(), "errormsg", this.getView(), source.getFocusRowPkId(), "0");

    }
}
