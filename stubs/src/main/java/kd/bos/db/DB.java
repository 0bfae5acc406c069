// Stand-in for the platform's database access (host platform API): the few statements the project sends, on the store's table descriptions.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import standin.Store;

/**
 * Answers {@code EXEC p_AlterColumn 't', 'c', 'TYPE(n)', ...} (column type and length), {@code DROP TABLE IF EXISTS t},
 * and {@code SELECT <cols> FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?}; anything else is refused.
 */
public class DB {

    private static final Pattern ALTER = Pattern.compile(
        "(?is)\\s*EXEC\\s+p_AlterColumn\\s+'([^']+)'\\s*,\\s*'([^']+)'\\s*,\\s*'(\\w+)\\s*(?:\\((\\d+)\\))?'.*");
    private static final Pattern DROP = Pattern.compile("(?is)\\s*DROP\\s+TABLE\\s+IF\\s+EXISTS\\s+(\\w+)\\s*");
    private static final Pattern SCHEMA = Pattern.compile(
        "(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+INFORMATION_SCHEMA\\.COLUMNS\\s+WHERE\\s+TABLE_NAME\\s*=\\s*\\?\\s*");

    public static boolean execute(DBRoute route, String sql) {
        Matcher m = ALTER.matcher(sql);
        if (m.matches()) {
            Store.Table table = Store.table(m.group(1));
            Store.Column column = table == null ? null : table.columns.get(m.group(2).toUpperCase(Locale.ROOT));
            if (column == null) {
                throw new IllegalStateException("p_AlterColumn: no column " + m.group(2) + " in table " + m.group(1));
            }
            column.type = m.group(3).toLowerCase(Locale.ROOT);
            column.length = m.group(4) == null ? null : Integer.valueOf(m.group(4));
            return true;
        }
        m = DROP.matcher(sql);
        if (m.matches()) {
            Store.dropTable(m.group(1));
            return true;
        }
        throw new UnsupportedOperationException("statement not supported by the stand-in database: " + sql);
    }

    /** Rows of INFORMATION_SCHEMA.COLUMNS (TABLE_NAME, COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH) of the table. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        Matcher m = SCHEMA.matcher(sql);
        if (!m.matches()) {
            throw new UnsupportedOperationException("query not supported by the stand-in database: " + sql);
        }
        List<String> columns = new ArrayList<>();
        for (String c : m.group(1).split(",")) {
            columns.add(c.trim().toUpperCase(Locale.ROOT));
        }
        List<Object[]> rows = new ArrayList<>();
        Store.Table table = Store.table(String.valueOf(params[0]));
        if (table != null) {
            for (Store.Column col : table.columns.values()) {
                List<Object> all = Arrays.asList(table.name, col.name, col.type, col.length);
                List<String> names = Arrays.asList("TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH");
                rows.add(columns.stream().map(c -> names.indexOf(c) < 0 ? null : all.get(names.indexOf(c))).toArray());
            }
        }
        return new DataSet(columns, rows);
    }
}
