// Stand-in machinery: the function-permission list the permission service answers from.
package standin;

import java.util.HashSet;
import java.util.Set;

public class Perm {

    private static final Set<String> GRANTED = new HashSet<>();

    /** Grants the permission item on every entity to the non-super users. */
    public static synchronized void grant(String permItemId) {
        GRANTED.add(permItemId);
    }

    /** Grants the permission item on one entity. */
    public static synchronized void grant(String entityNum, String permItemId) {
        GRANTED.add(entityNum + "/" + permItemId);
    }

    /** Clears every grant. */
    public static synchronized void reset() {
        GRANTED.clear();
    }

    /** Whether the item is granted on that entity (or on all). */
    public static synchronized boolean granted(String entityNum, String permItemId) {
        return GRANTED.contains(permItemId) || GRANTED.contains(entityNum + "/" + permItemId);
    }
}
