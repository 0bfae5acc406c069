// Stand-in for the request of a control the metadata lacks (host platform API).
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {
    private final String key;
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() { return key; }

    public void setControl(Control control) { this.control = control; }

    public Control getControl() { return control; }
}
