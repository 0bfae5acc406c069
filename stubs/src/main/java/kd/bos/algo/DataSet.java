// Stand-in for the platform's data set (host platform API): named columns and rows, grouped in memory.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements AutoCloseable, Iterable<Row> {

    private final List<String> columns;
    private final List<Object[]> rows;

    public DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /** Groups the rows by the given columns (aggregates then chosen on the grouping). */
    public GroupbyDataSet groupBy(String[] groupColumns) {
        return new GroupbyDataSet(this, groupColumns);
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return new Row(columns, it.next());
            }
        };
    }

    @Override
    public void close() {
    }
}
