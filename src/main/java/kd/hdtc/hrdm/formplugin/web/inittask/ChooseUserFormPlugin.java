/*
 * Sets up a dialog that picks a person for one or more tasks, in one of two modes chosen by the
 * "operate" custom param. Before opening it picks the caption. Before binding it copies "operate"
 * and "taskids" into the model and shows either the leader field or the processing-person field.
 * After a successful "ensure" operation it shows a success message on the parent view and calls
 * sendFormAction with that parent view.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdm.common.constants.ChooseUserConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 选择人员
 */
public final class ChooseUserFormPlugin extends HRDataBaseEdit implements ChooseUserConstants {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        // 获取页面启动参数
        FormShowParameter formShowParameter = e.getFormShowParameter();
        String operateKey = (String) formShowParameter.getCustomParam("operate");
        // The processing-person caption is the default; only operate "settaskleader" switches to
        // the leader caption, and any other or missing value keeps the default.
        String caption = ResManager.loadKDString("调整任务处理人", "ChangeTaskLeader_0", "hdtc-hrdm-formplugin", new Object[0]);
        if (StringUtils.equals(operateKey, "settaskleader")) {
            caption = ResManager.loadKDString("调整任务负责人", "ChangeTaskLeader_1", "hdtc-hrdm-formplugin", new Object[0]);
        }
        formShowParameter.setCaption(caption);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String operateKey = (String)formShowParameter.getCustomParam("operate");
        // Both params are copied into model fields "operate" and "taskids", so they are held in
        // the form's data next to the chosen person.
        this.getModel().setValue("operate", operateKey);

        String taskIdStr = (String)formShowParameter.getCustomParam("taskids");
        this.getModel().setValue("taskids", taskIdStr);
        // 设置界面对应的字段的可见性
        if (StringUtils.equals(operateKey, "settaskleader")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"taskprocessperson"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"taskleader"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"taskprocessperson"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"taskleader"});
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Only the "ensure" operation is handled. A null or failed result shows nothing, and this
        // method never closes the dialog.
        if ("ensure".equals(afterDoOperationEventArgs.getOperateKey())) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult != null && operationResult.isSuccess()) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("设置成功。", ChooseUserFormPlugin.class.getSimpleName() + "_1", "hdtc-hrdm-formplugin", new Object[]{}));
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }

    }

}
