// Stand-in for a selected list row (host platform API).
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) { this.primaryKeyValue = primaryKeyValue; }

    public Object getPrimaryKeyValue() { return primaryKeyValue; }

    @Override
    public String toString() { return String.valueOf(primaryKeyValue); }
}
