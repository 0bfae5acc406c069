/*
 * Column readers per database route: they ask the database's column catalogue for a table's
 * character columns and lengths.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class ColumnInfoReaderFactory {

    private static final String COLUMN_SQL = "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS "
            + "WHERE TABLE_NAME = ?";

    private ColumnInfoReaderFactory() {
    }

    /** The reader of tables on that route. */
    public static ColumnInfoReader getReader(String dbRouteKey) {
        return tableName -> {
            List<ColumnInfo> columns = new ArrayList<>();
            // The try-with-resources closes the DataSet even when reading a row throws.
            try (DataSet dataSet = DB.queryDataSet(ColumnInfoReaderFactory.class.getName(), DBRoute.of(dbRouteKey), COLUMN_SQL,
                    new Object[]{tableName})) {
                for (Row row : dataSet) {
                    // Matching the suffix "varchar" in lower case keeps both varchar and nvarchar
                    // columns, however the database spells the type; char and text columns are
                    // skipped.
                    if (row.getString("DATA_TYPE").toLowerCase(Locale.ROOT).endsWith("varchar")) {
                        // Column names are lower-cased so that callers can compare them with
                        // metadata names whatever case the catalogue reports.
                        columns.add(new ColumnInfo(row.getString("COLUMN_NAME").toLowerCase(Locale.ROOT),
                                row.getInteger("CHARACTER_MAXIMUM_LENGTH")));
                    }
                }
            }
            // A table with no catalogue rows yields this empty list, not null.
            return columns;
        };
    }
}
