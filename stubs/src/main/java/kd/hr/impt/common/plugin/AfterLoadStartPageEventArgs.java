// Stand-in for the HR import start-page event (host platform API): page id in, extension params out.
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {

    private final String pageId;
    private String extParams;

    public AfterLoadStartPageEventArgs(String pageId) {
        this.pageId = pageId;
    }

    /** The page the import was started from. */
    public String getPageId() {
        return pageId;
    }

    public String getExtParams() {
        return extParams;
    }

    /** Kept by the host and handed to the later callbacks. */
    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }
}
