/*
 * Physical tables of generated middle tables.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class TableUtils {

    private TableUtils() {
    }

    /** Drops the table on that route; a missing table is left alone. */
    public static void dropTable(String dbRouteKey, String tableName) {
        DB.execute(DBRoute.of(dbRouteKey), "DROP TABLE IF EXISTS " + tableName);
    }
}
