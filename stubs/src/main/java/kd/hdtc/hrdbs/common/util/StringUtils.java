// Stand-in for the hrdbs base module's string helper (host platform API): null-safe tests.
package kd.hdtc.hrdbs.common.util;

public class StringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsAny(String s, String... candidates) {
        if (candidates != null) {
            for (String c : candidates) {
                if (equals(s, c)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
