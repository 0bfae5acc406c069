/*
 * Handles the confirm button of the dialog that InitTaskListPlugin.openEnsurePage opens. On
 * "ensure" it reads the operation key and the passing task ids from its own parameters. It then
 * opens the user chooser on the parent list view, with the close callback bound to
 * InitTaskListPlugin.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import java.util.List;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @desc 人员单选或多选确认第一页的表单插件编写类
 */
public final class OpEnsureFormPlugin extends HRDataBaseEdit {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (StringUtils.equals(operateKey, "ensure")) {
            String paramOperateKey = (String) this.getView().getFormShowParameter().getCustomParam("operate");
            List<Long> selectRowIds = (List) this.getView().getFormShowParameter().getCustomParam("successTaskIds");
            String closedCallBackPluginName = "kd.hdtc.hrdm.formplugin.web.inittask.InitTaskListPlugin";
            InitTaskListPlugin.openMultiSelectUserF7Page(closedCallBackPluginName, this.getView().getParentViewNoPlugin(), selectRowIds, paramOperateKey);
            // Sends the parent view's pending actions to the client so the chooser opens there.
            this.getView().sendFormAction(this.getView().getParentViewNoPlugin());
        }

    }
}
