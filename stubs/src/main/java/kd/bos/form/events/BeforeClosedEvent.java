// Stand-in for the event before a form closes (host platform API): cancellable.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    private boolean cancel;

    public BeforeClosedEvent(Object source) { super(source); }

    public void setCancel(boolean cancel) { this.cancel = cancel; }

    public boolean isCancel() { return cancel; }

    public void setSkipNoField(boolean skipNoField) { }
}
