// Stand-in for the event after a base-data pick (host platform API).
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {
    public AfterF7SelectEvent(Object source) { super(source); }
}
