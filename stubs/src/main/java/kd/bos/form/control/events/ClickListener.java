// Stand-in for a click listener (host platform API).
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) { }
}
