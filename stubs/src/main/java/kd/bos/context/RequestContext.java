// Stand-in for the platform's request context (host platform API): current user and language.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = 1L;
    private Lang lang = Lang.zh_CN;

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

    /** Stand-in: static form of {@link #setCurrUserId(long)}. */
    public static void setUser(long userId) {
        CURRENT.currUserId = userId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    /** Base URL of the client, ending with "/". */
    public String getClientFullContextPath() {
        return "http://localhost:8080/ierp/";
    }
}
