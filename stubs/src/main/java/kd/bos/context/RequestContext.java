// Stand-in for the platform's request context (host platform API): current user and language.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** Stand-in: the runner sets the current user. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /** The one language of the stand-in. */
    public Lang getLang() {
        return Lang.zh_CN;
    }

    /** Base URL of the client, ending with "/". */
    public String getClientFullContextPath() {
        return "http://localhost:8080/";
    }
}
