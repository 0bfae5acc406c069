// Stand-in for the event after a base-data pick (host platform API).
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {
    private final Object returnData;

    public AfterF7SelectEvent(Object source, Object returnData) {
        super(source);
        this.returnData = returnData;
    }

    public Object getInputValue() { return returnData; }
}
