// Stand-in for the HR base string helper (host platform API): null-safe comparisons.
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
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
}
