// Stand-in for a toolbar item click listener (host platform API).
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) { }
}
