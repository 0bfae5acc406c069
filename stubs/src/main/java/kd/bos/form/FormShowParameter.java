// Stand-in for the parameters a form is shown with (host platform API).
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import standin.FormView;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String pageId = FormView.newPageId();
    private String parentPageId;
    private Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private OperationStatus status;

    public String getFormId() { return formId; }

    public void setFormId(String formId) { this.formId = formId; }

    public String getCaption() { return caption; }

    public void setCaption(String caption) { this.caption = caption; }

    public void setCustomParam(String key, Object value) { customParams.put(key, value); }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) { return (T) customParams.get(key); }

    public Map<String, Object> getCustomParams() { return customParams; }

    public void setCustomParams(Map<String, Object> params) { customParams = params == null ? new HashMap<>() : params; }

    public OpenStyle getOpenStyle() { return openStyle; }

    public CloseCallBack getCloseCallBack() { return closeCallBack; }

    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }

    /** Title, right check, app and root page: the stand-in's client shows none of them. */
    public void setShowTitle(boolean showTitle) { }

    public void setHasRight(boolean hasRight) { }

    public void setAppId(String appId) { }

    public void setRootPageId(String rootPageId) { }

    public OperationStatus getStatus() { return status; }

    public void setStatus(OperationStatus status) { this.status = status; }

    public String getPageId() { return pageId; }

    public void setPageId(String pageId) { this.pageId = pageId; }

    public String getParentPageId() { return parentPageId; }

    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }
}
