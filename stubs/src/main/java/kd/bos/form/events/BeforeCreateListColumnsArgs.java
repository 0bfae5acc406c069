// Stand-in for the event before list columns are built (host platform API): the columns, mutable.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {
    private final List<ListColumn> columns;

    public BeforeCreateListColumnsArgs(Object source, List<ListColumn> columns) {
        super(source);
        this.columns = columns;
    }

    public List<ListColumn> getListColumns() { return columns; }

    public ListColumn getListColumn(String key) {
        for (ListColumn c : columns) {
            if (c.getListFieldKey().equals(key)) {
                return c;
            }
        }
        return null;
    }
}
