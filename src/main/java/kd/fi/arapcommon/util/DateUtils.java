/*
 * Moves a date to the very start or the very last millisecond of its day.
 */
package kd.fi.arapcommon.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 取日期当天的开始(isBegin)或最后一毫秒
     */
    public static Date getDataFormat(Date date, boolean isBegin) {
        // A null date passes through as null.
        if (date == null) {
            return null;
        }
        // Uses the default time zone, so "day" means the local calendar day. A time of 15:20
        // becomes 00:00:00.000 or 23:59:59.999 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, isBegin ? 0 : 23);
        calendar.set(Calendar.MINUTE, isBegin ? 0 : 59);
        calendar.set(Calendar.SECOND, isBegin ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, isBegin ? 0 : 999);
        return calendar.getTime();
    }
}
