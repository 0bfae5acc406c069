// Stand-in for the platform's transaction handle: keeps the store's rows as they were at its start and puts them back when it closes marked for rollback.
package kd.bos.db.tx;

import java.util.Map;

import standin.Store;

public class TXHandle implements AutoCloseable {

    private final Map<String, ?> before = Store.snapshot();

    private boolean rollback;

    /** The work of this transaction is undone when it closes. */
    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(before);
        }
    }
}
