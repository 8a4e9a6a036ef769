/*
 * Date helpers for the daily play records.
 */
package prj.iyinghun.platform.sdk.common;

import java.util.Calendar;

public final class TimeUtil {

    /**
     * True when the date (month 1-12) is today's date in the device's time zone.
     */
    public static boolean isToday(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month
                && now.get(Calendar.DAY_OF_MONTH) == day;
    }
}
