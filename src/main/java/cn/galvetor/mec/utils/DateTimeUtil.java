/*
 * Turns epoch-millisecond timestamps into short display text or a same-day check in the default
 * time zone; the methods share no state.
 */
package cn.galvetor.mec.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtil {

    /**
     * 根据时间与今天零点的距离返回显示文本：今天显示时分，昨天显示“昨天”，五天内显示星期，更早显示月日
     */
    public static String compareDate(long timeMillis) {
        // One day is 86,400,000 ms, and subtracting multiples of it from today's midnight gives
        // the earlier day boundaries.
        long dayMillis = 24 * 3600 * 1000;
        // Today's midnight in the default time zone, matching the formats below.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayMillis = today.getTimeInMillis();
        // Any later time shows HH:mm, including times on future days.
        if (timeMillis > todayMillis) {
            return new SimpleDateFormat("HH:mm").format(timeMillis);
        }
        else if (timeMillis < todayMillis && timeMillis > todayMillis - dayMillis) {
            return "昨天";
        }
        else if (timeMillis < todayMillis - dayMillis && timeMillis > todayMillis - 5 * dayMillis) {
            return new SimpleDateFormat("EEE").format(timeMillis);
        }
        return new SimpleDateFormat("MM-dd").format(timeMillis);
    }

    /**
     * 是否与现在是同一天（本地时区）
     */
    public static boolean isTheSameTime(long timeMillis) {
        // Comparing yyyyMMdd strings matches calendar dates rather than a 24-hour window.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(timeMillis).equals(format.format(System.currentTimeMillis()));
    }
}
