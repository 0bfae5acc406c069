// Stand-in for the list filter panel set-up event (host platform API).
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {
    public FilterContainerInitArgs(Object source) { super(source); }
}
