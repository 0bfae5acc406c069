/*
 * Application-wide cache of the migration app: a plain map of text values shared by every view
 * and service of the process.
 */
package kd.hdtc.hrdm.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HrdmCacheUtils {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private HrdmCacheUtils() {
    }

    /** Stores a value; a null value is ignored. */
    public static void put(String key, String value) {
        if (value != null) {
            CACHE.put(key, value);
        }
    }

    /** The cached value or null. */
    public static String get(String key) {
        return key == null ? null : CACHE.get(key);
    }

    /** Drops the key; a null or absent key is ignored. */
    public static void remove(String key) {
        if (key != null) {
            CACHE.remove(key);
        }
    }
}
