// Stand-in for the hrdbs base module's object helper (host platform API): emptiness of any value (commons-lang3's).
package kd.hdtc.hrdbs.common.util;

public class ObjectUtils {

    /** True for null, "", an empty array, collection or map. */
    public static boolean isEmpty(Object o) { return org.apache.commons.lang3.ObjectUtils.isEmpty(o); }
}
