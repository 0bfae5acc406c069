// Stand-in for the platform's string helper (host platform API): null-safe text tests, split and join (commons-lang3's).
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean equals(String a, String b) { return org.apache.commons.lang3.StringUtils.equals(a, b); }

    public static boolean isEmpty(String s) { return org.apache.commons.lang3.StringUtils.isEmpty(s); }

    public static boolean isNotEmpty(String s) { return org.apache.commons.lang3.StringUtils.isNotEmpty(s); }

    public static boolean isBlank(String s) { return org.apache.commons.lang3.StringUtils.isBlank(s); }

    /** Parts between separators, empty parts left out (null for null). */
    public static String[] split(String s, String separator) { return org.apache.commons.lang3.StringUtils.split(s, separator); }

    public static String join(Object[] items, String separator) { return org.apache.commons.lang3.StringUtils.join(items, separator); }
}
