// Stand-in for the platform's transaction API: opens a transaction over the in-memory store.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    /** A new transaction of its own, whatever transaction the caller is in. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
