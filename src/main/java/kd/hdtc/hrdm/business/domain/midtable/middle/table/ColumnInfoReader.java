/*
 * Reads the character columns of a physical table.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle.table;

import java.util.List;

public interface ColumnInfoReader {

    /** The table's varchar/nvarchar columns as a mutable list; empty when the table is missing. */
    List<ColumnInfo> read(String tableName);
}
