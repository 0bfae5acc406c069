/*
 * List plugin for comparison tasks. It replaces the standard details and new operations, and
 * clicks on the number hyperlink, with custom forms opened in new main tabs. After a successful
 * comparison operation, it starts the comparison for the focused row. The detail and guide forms
 * receive the task key as the pkid custom parameter, and the hyperlink's guide form is also marked
 * viewonly.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.datacomparison.IDataComparisonDomainService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class DataComparisonListPlugin extends HRDataBaseList {

    /**
     * Looked up once per plugin instance in the constructor and used only by afterDoOperation.
     */
    private final IDataComparisonDomainService dataComparisonDomainService;

    public DataComparisonListPlugin() {
        this.dataComparisonDomainService = ServiceFactory.getService(IDataComparisonDomainService.class);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // Setting cancel stops the platform's default handling before the custom form opens. Other
        // operation keys keep their default behaviour.
        if ("details".equals(operateKey)) {
            // 取消默认操作，打开自定义明细对账页面
            args.setCancel(true);
            // The focused row's key is passed as pkid, which the detail form uses to load the task;
            // with no focused row nothing opens.
            Object pkId = this.getFocusRowPkId();
            if (pkId != null) {
                openCpResultDetail((Long) pkId);
            }
        } else if ("new".equals(operateKey)) {
            // 取消默认新增，改为自定义打开 hrdm_cpguide
            args.setCancel(true);
            openDataComparisonForm();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // The comparison starts only after the operation itself has succeeded, and only for a
        // focused row. The tip tells the user that results are not shown immediately and the page
        // must be refreshed.
        if (HRStringUtils.equals("comparison", operateKey) && args.getOperationResult().isSuccess()
                && this.getFocusRowPkId() != null) {
            long pkId = (Long) this.getFocusRowPkId();
            // 启动字段比对
            dataComparisonDomainService.startComparison(pkId);
            this.getView().showTipNotification(
                    ResManager.loadKDString("比对任务已启动，请稍候刷新页面查看比对结果。",
                            "DataComparisonListPlugin_1",
                            "hdtc-hrdm-formplugin"));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Only the number column is intercepted; hyperlinks in other columns keep their default
        // action.
        if ("number".equals(fieldName)){
            // 取消默认行为
            args.setCancel(true);
            // 获取鼠标点击的当前行数据
            ListSelectedRow currentRow = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow();
            // The default action is already cancelled at this point, so a missing current row
            // means nothing opens.
            if (currentRow == null) {
                return;
            }
            openCpGuideForEdit(currentRow.getPrimaryKeyValue());
        }
    }

    /**
     * 打开编辑（只读）页面
     */
    private void openCpGuideForEdit(Object pkId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_cpguide");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("pkid", pkId);
        // viewonly is passed as the string "true", not as a Boolean.
        showParameter.setCustomParam("viewonly", Boolean.TRUE.toString());
        this.getView().showForm(showParameter);
    }

    /**
     * 打开新增页面
     */
    private void openDataComparisonForm() {
        FormShowParameter showParameter = new FormShowParameter();
        // No pkid is set, so the same guide form used for viewing opens without a task, for
        // creating one.
        showParameter.setFormId("hrdm_cpguide");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    /**
     * 打开明细对账页面
     */
    private void openCpResultDetail(long pkId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_cpresultdetail");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("pkid", pkId);
        this.getView().showForm(showParameter);
    }
}
