/*
 * Runs work in its own transaction. The stand-in platform has no transactions, so the work runs
 * directly; a failure propagates to the caller unchanged.
 */
package kd.hdtc.hrdm.common.util;

public final class TXHandleUtils {

    private TXHandleUtils() {
    }

    /** Runs the action in a new transaction; rethrows what it throws. */
    public static void execNewTrans(Runnable action) {
        action.run();
    }
}
