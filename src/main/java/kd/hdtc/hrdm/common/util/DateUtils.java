/*
 * Date formatting and differences used by the task forms.
 */
package kd.hdtc.hrdm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateUtils {

    private DateUtils() {
    }

    /** The date as "yyyy-MM-dd"; "" for null. */
    public static String date2OnlyString(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** Whole minutes from start to end; null when either is null. */
    public static Long getSubMinute(Date start, Date end) {
        if (start == null || end == null) {
            return null;
        }
        return TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime());
    }
}
