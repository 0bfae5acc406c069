// Stand-in for the platform's permission data (runner machinery): the function-permission items granted to non-super users.
package standin;

import java.util.HashSet;
import java.util.Set;

public class Perm {

    private static final Set<String> GRANTED = new HashSet<>();

    /** Grants the permission item (on every entity) to the non-super users. */
    public static void grant(String permItemId) {
        GRANTED.add(permItemId);
    }

    /** Clears every grant. */
    public static void reset() {
        GRANTED.clear();
    }

    public static boolean granted(String permItemId) {
        return GRANTED.contains(permItemId);
    }
}
