// Stand-in for the session (host platform API): string values and the open pages by page id.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import standin.FormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, String> values = new HashMap<>();

    public static SessionManager getCurrent() { return CURRENT; }

    public String get(String key) { return values.get(key); }

    public void put(String key, String value) { values.put(key, value); }

    public IFormView getView(String pageId) { return FormView.find(pageId); }

    public IFormView getViewNoPlugin(String pageId) { return FormView.find(pageId); }

    public FormShowParameter getFormShowParameter(String pageId) {
        FormView v = FormView.find(pageId);
        return v == null ? null : v.getFormShowParameter();
    }

    /** Forgets the session values (runner reset). */
    public void clear() { values.clear(); }
}
