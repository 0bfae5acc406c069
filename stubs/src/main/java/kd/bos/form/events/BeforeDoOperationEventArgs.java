// Stand-in for the event before an operation (host platform API): cancellable.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) { super(source); }

    public void setCancel(boolean cancel) { this.cancel = cancel; }

    public boolean isCancel() { return cancel; }
}
