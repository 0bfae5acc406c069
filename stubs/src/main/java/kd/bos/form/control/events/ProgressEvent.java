// Stand-in for one progress poll (host platform API).
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
    private int progress = -1;

    public ProgressEvent(Object source) { super(source); }

    public void setProgress(int progress) { this.progress = progress; }

    public int getProgress() { return progress; }
}
