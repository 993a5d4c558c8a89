package com.dorletro.taxi.vinataxi.passenger.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Server times are "Int2010": whole seconds since 2010-01-01T00:00:00 UTC. Dates are shown in
 * the default time zone.
 */
public class DateUtils {
    private static final long EPOCH_2010_MS = 1262304000000L;

    /**
     * Returns null for 0, which the server sends for a time that is not set.
     */
    public static Date getDateFromInt2010(int int2010) {
        if (int2010 == 0) {
            return null;
        }
        return new Date(EPOCH_2010_MS + int2010 * 1000L);
    }

    public static boolean isToday(Date date) {
        return isDayOffset(date, 0);
    }

    public static boolean isYesterday(Date date) {
        return isDayOffset(date, -1);
    }

    public static boolean isTomorrow(Date date) {
        return isDayOffset(date, 1);
    }

    /**
     * An unset time (0) gives "".
     */
    public static String getDateByFormat(int int2010, String pattern) {
        Date date = getDateFromInt2010(int2010);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getDateString(long epochMillis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(epochMillis));
    }

    private static boolean isDayOffset(Date date, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
