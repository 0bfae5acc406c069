// Stand-in for the HR base string helper (host platform API): null-safe comparisons (commons-lang3's).
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

    public static boolean equals(String a, String b) { return StringUtils.equals(a, b); }

    public static boolean equalsIgnoreCase(String a, String b) { return StringUtils.equalsIgnoreCase(a, b); }

    public static boolean equalsAny(String s, String... candidates) { return StringUtils.equalsAny(s, candidates); }

    public static boolean isEmpty(String s) { return StringUtils.isEmpty(s); }

    public static boolean isNotEmpty(String s) { return StringUtils.isNotEmpty(s); }
}
