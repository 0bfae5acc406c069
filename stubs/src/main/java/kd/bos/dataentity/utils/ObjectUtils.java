// Stand-in for the platform's object helper (host platform API): emptiness of any value (commons-lang3's).
package kd.bos.dataentity.utils;

public class ObjectUtils {

    /** True for null, empty text, empty array, collection or map. */
    public static boolean isEmpty(Object obj) { return org.apache.commons.lang3.ObjectUtils.isEmpty(obj); }
}
