// Stand-in for a toolbar item click (host platform API).
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {
    public ItemClickEvent(Object source) { super(source); }
}
