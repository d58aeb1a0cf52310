/*
 * Truncates a date to midnight in the JVM's default time zone. For example, 17:45:12.300 on a day
 * becomes 00:00:00.000 of that same day.
 */
package kd.mmc.mds.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * The day of date at 00:00:00.000.
     */
    public static Date getZeroTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
