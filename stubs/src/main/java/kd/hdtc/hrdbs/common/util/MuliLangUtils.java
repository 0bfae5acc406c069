// Stand-in for the hrdbs base module's multi-language helper (host platform API): current-language text.
package kd.hdtc.hrdbs.common.util;

import kd.bos.dataentity.entity.ILocaleString;

public class MuliLangUtils {

    /** The text for the current language; null when there is no value. */
    public static String getMuliLangVal(ILocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }
}
