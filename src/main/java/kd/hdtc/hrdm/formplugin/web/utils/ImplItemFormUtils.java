/*
 * Opens the "hrdm_implitem" bill in a main new tab, reusing a page already open for the same
 * record. The session maps the caller's page id plus pkid to the opened page id, so a repeat call
 * finds that page while its view still exists.
 */
package kd.hdtc.hrdm.formplugin.web.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;

public class ImplItemFormUtils {
    public static void showImplItemForm(IFormView view, Long pkid, OperationStatus operationStatus, CloseCallBack closeCallBack) {
        String pageId = SessionManager.getCurrent().get(view.getPageId() + pkid + "");
        BillShowParameter showParameter = null;
        // 如果有pageId则返回数据进行渲染，反之新增数据
        if (!HRStringUtils.isEmpty(pageId) && SessionManager.getCurrent().getView(pageId) != null) {
            // The stored parameter is reused as it is, so the operationStatus and closeCallBack
            // passed now are not applied.
            showParameter = (BillShowParameter) SessionManager.getCurrent().getFormShowParameter(pageId);
            showParameter.getOpenStyle().setClientShowType(ShowType.MainNewTabPage);
        } else {
            showParameter = new BillShowParameter();
            showParameter.setFormId("hrdm_implitem");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(operationStatus);
            showParameter.setPkId(pkid);
            showParameter.getOpenStyle().setClientShowType(ShowType.MainNewTabPage);
            showParameter.setCloseCallBack(closeCallBack);
            // Storing the new page id here lets the next call take the reuse branch.
            SessionManager.getCurrent().put(view.getPageId() + pkid + "", showParameter.getPageId());
        }
        view.showForm(showParameter);
    }
}
