// Stand-in for an entry-grid cell click listener (host platform API).
package kd.bos.form.control.events;

public interface CellClickListener {
    default void cellClick(CellClickEvent evt) { }

    default void cellDoubleClick(CellClickEvent evt) { }
}
