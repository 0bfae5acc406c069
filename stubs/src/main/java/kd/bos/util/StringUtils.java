// Stand-in for the platform string helper (host platform API): emptiness and random digits (commons-lang3's).
package kd.bos.util;

import org.apache.commons.lang3.RandomStringUtils;

public class StringUtils {

    public static boolean isNotEmpty(String s) { return org.apache.commons.lang3.StringUtils.isNotEmpty(s); }

    /** A string of the given count of random decimal digits. */
    public static String randomNumber(int length) { return RandomStringUtils.insecure().nextNumeric(length); }
}
