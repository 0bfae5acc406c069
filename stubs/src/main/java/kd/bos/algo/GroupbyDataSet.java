// Stand-in for the platform's grouped data set (host platform API): group columns plus counted aggregates.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] groupColumns;
    private final List<String> countAliases = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupColumns) {
        this.source = source;
        this.groupColumns = groupColumns;
    }

    /** Adds a column {@code alias} with the number of rows of each group. */
    public GroupbyDataSet count(String alias) {
        countAliases.add(alias);
        return this;
    }

    /** One row per group (in first-seen order): the group values, then the counts. */
    public DataSet finish() {
        Map<List<Object>, Integer> groups = new LinkedHashMap<>();
        for (Row row : source) {
            List<Object> key = new ArrayList<>();
            for (String c : groupColumns) {
                key.add(row.get(c));
            }
            groups.merge(key, 1, Integer::sum);
        }
        List<String> columns = new ArrayList<>(Arrays.asList(groupColumns));
        columns.addAll(countAliases);
        List<Object[]> rows = new ArrayList<>();
        groups.forEach((key, n) -> {
            List<Object> values = new ArrayList<>(key);
            countAliases.forEach(a -> values.add(n));
            rows.add(values.toArray());
        });
        return new DataSet(columns, rows);
    }
}
