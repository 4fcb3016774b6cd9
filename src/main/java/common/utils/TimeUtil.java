package common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time strings for the socket requests ("yyyy-MM-dd HH:mm:ss", phone's time zone) and the day
 * mask used by alarms and silence periods (bit 0 Sunday up to bit 6 Saturday).
 */
public class TimeUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String millisToFormatStr(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * First and last second of the given day: {"yyyy-MM-dd 00:00:00", "yyyy-MM-dd 23:59:59"}.
     * month is 1-based (1 = January), as the track screen keeps it.
     */
    public static String[] getDayStartAndEndTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        String start = millisToFormatStr(calendar.getTimeInMillis());
        calendar.set(year, month - 1, day, 23, 59, 59);
        String end = millisToFormatStr(calendar.getTimeInMillis());
        return new String[]{start, end};
    }

    /**
     * The day mask holding only tomorrow, for an alarm or silence period saved with no day
     * chosen.
     */
    public static int getNextDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1 ... Calendar.SATURDAY is 7.
        return 1 << (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
    }
}
