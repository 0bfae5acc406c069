// Stand-in for the hrdbs base module's string helper (host platform API): null-safe tests (commons-lang3's).
package kd.hdtc.hrdbs.common.util;

public class StringUtils {

    public static boolean equals(String a, String b) { return org.apache.commons.lang3.StringUtils.equals(a, b); }

    public static boolean equalsAny(String s, String... candidates) { return org.apache.commons.lang3.StringUtils.equalsAny(s, candidates); }

    public static boolean isEmpty(String s) { return org.apache.commons.lang3.StringUtils.isEmpty(s); }

    public static boolean isNotEmpty(String s) { return org.apache.commons.lang3.StringUtils.isNotEmpty(s); }

    public static boolean isBlank(String s) { return org.apache.commons.lang3.StringUtils.isBlank(s); }
}
