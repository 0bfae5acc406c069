/*
 * Edit plugin for business sub-areas. After the save operation it refreshes the parent view and
 * pushes that refresh to the client. For system preset records it hides the cancel and save
 * buttons and shows close instead.
 */
package kd.hdtc.hrdm.formplugin.web.bizsubarea;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class BizSubAreaEditPlugin extends HRDataBaseEdit {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            getView().getParentView().invokeOperation("refresh");
            // The refresh was queued on the parent view from this form's request, so it has to be
            // sent explicitly to reach the parent.
            getView().sendFormAction(getView().getParentView());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 预置数据不可编辑
        if((Boolean)getModel().getValue("issyspreset")){
            getView().setVisible(Boolean.FALSE, "btncancel", "btnsave");
            getView().setVisible(Boolean.TRUE, "btnclose");
        }
    }

}
