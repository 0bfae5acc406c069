/*
 * Runs work in a new transaction of its own: what the work wrote is rolled back when it fails, and
 * the failure propagates to the caller unchanged.
 */
package kd.hdtc.hrdm.common.util;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public final class TXHandleUtils {

    private TXHandleUtils() {
    }

    /** Runs the action in a new transaction; rolls it back and rethrows what it throws. */
    public static void execNewTrans(Runnable action) {
        try (TXHandle tx = TX.requiresNew()) {
            try {
                action.run();
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }
}
