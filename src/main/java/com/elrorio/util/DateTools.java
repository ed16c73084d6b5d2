package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Reads calendar fields of dates in the default time zone.
 */
public final class DateTools {

    private DateTools() {
    }

    /**
     * @return the day of the month, from 1
     */
    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the hour of the day, 0 to 23
     */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    /**
     * @return the month, 0 (January) to 11
     */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

}
