package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A span of time from a start (included) to an end (excluded).
 */
public class DateRange implements Range {

    private final long start;
    private final long end;

    public DateRange(Date start, Date end) {
        this.start = start.getTime();
        this.end = end.getTime();
    }

    public boolean includes(Date date) {
        return date.getTime() >= start && date.getTime() < end;
    }

    /**
     * @return the year the date lies in
     */
    public static DateRange getYear(Date date) {
        return around(date, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY);
    }

    /**
     * @return the month the date lies in
     */
    public static DateRange getMonth(Date date) {
        return around(date, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY);
    }

    /**
     * @return the day the date lies in
     */
    public static DateRange getDay(Date date) {
        return around(date, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY);
    }

    private static DateRange around(Date date, int unit, int... smallerFields) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (int field : smallerFields) {
            calendar.set(field, calendar.getActualMinimum(field));
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date start = calendar.getTime();
        calendar.add(unit, 1);
        return new DateRange(start, calendar.getTime());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateRange && ((DateRange) o).start == start && ((DateRange) o).end == end;
    }

    @Override
    public int hashCode() {
        return (int) (start ^ (start >>> 32)) * 31 + (int) (end ^ (end >>> 32));
    }

}
