// Stand-in for a control on a form (host platform API): key, view, listeners.
package kd.bos.form.control;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import standin.FormView;

public class Control {
    protected String key;
    protected IFormView view;

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public void setView(IFormView view) { this.view = view; }

    public void addClickListener(ClickListener listener) { on("click").add(listener); }

    /** Listeners of one kind on this control; the view keeps them by kind and key. */
    protected List<Object> on(String kind) {
        return ((FormView) view).listeners(kind, key);
    }

    /** Appends what the browser would show for this control to the view's client log. */
    protected void log(String text) {
        ((FormView) view).log(key + ": " + text);
    }
}
