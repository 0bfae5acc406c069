// Stand-in for a batch of entry rows given by columns (host platform API).
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();
    private int count;

    public TableValueSetter(String... fields) {
        for (String f : fields) {
            addField(f);
        }
    }

    /** Adds a column with values for the first rows. */
    public void addField(String field, Object... values) {
        columns.put(field, new ArrayList<>(Arrays.asList(values)));
        count = Math.max(count, values.length);
    }

    /** Adds a row; values follow the column order, a short row leaves later columns unset. */
    public void addRow(Object... values) {
        int i = 0;
        for (List<Object> col : columns.values()) {
            while (col.size() < count) {
                col.add(null);
            }
            col.add(i < values.length ? values[i] : null);
            i++;
        }
        count++;
    }

    public int getCount() { return count; }

    public Object get(String field, int row) {
        List<Object> col = columns.get(field);
        return col == null || row >= col.size() ? null : col.get(row);
    }

    public List<String> getFields() { return new ArrayList<>(columns.keySet()); }
}
