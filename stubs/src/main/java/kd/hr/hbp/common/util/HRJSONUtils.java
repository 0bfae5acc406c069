// Stand-in for the HR base JSON helper (host platform API): parse text into a class.
package kd.hr.hbp.common.util;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {

    /** Parses the JSON text into the class; null text gives null, bad text throws. */
    public static <T> T cast(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
