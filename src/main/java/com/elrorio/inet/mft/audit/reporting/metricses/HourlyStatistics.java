/*
 * Collects per-hour transfer figures for audit reports. Each record passed to update is placed by
 * its modification time: the calendar day is the outer period and the hour is one of 24 inner
 * slots. The record and both values go to a DateMetricsBase, which holds the upload, download,
 * average and counter data. Every getter and setter forwards to that base, and copy wraps a base
 * built from the current one. accept hands the instance to a visitor, and toString returns a fixed
 * string built once in the static initializer.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable$VisitorException;

import java.util.Date;

public class HourlyStatistics implements Metrics<HourlyStatistics$Visitor> {

    /**
     * Sizes the base's inner periods, one slot for each hour index that update can pass.
     */
    private static final int HOURS_PER_DAY = 24;
    private final DateMetricsBase base;
    private static final String text;

    public HourlyStatistics() {
        this(new DateMetricsBase(HOURS_PER_DAY));
    }

    /**
     * Private, so an instance comes either from the public constructor with a fresh base or from
     * copy with a base built from an existing one.
     */
    private HourlyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }

    @Override
    public void update(Report report, FileInfo2 fileInfo) {
        // The single modified time decides both the day bucket and the hour slot, so records from
        // the same hour on different days share an inner index but not an outer period.
        java.util.Date modified = fileInfo.getModified();
        int innerPeriod = DateTools.getHour(modified);
        base.update(fileInfo, DateRange.getDay(modified), innerPeriod);
    }

    @Override
    public void reset() {
        base.reset();
    }

    @Override
    public HourlyStatistics copy() {
        // The copy gets its own DateMetricsBase object, so a later reset or update on one instance
        // goes to a different base from the other's.
        return new HourlyStatistics(new DateMetricsBase(base));
    }

    @Override
    public Object accept(HourlyStatistics$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public int getInnerPeriods() {
        return base.getInnerPeriods();
    }

    public double[] getUploads() {
        return base.getUploads();
    }

    /**
     * Replaces the upload series held by the base, which getAverageUploads also reads from.
     */
    public void setUploads(double[] uploads) {
        base.setUploads(uploads);
    }

    public double[] getDownloads() {
        return base.getDownloads();
    }

    public void setDownloads(double[] downloads) {
        base.setDownloads(downloads);
    }

    public double[] getAverageUploads() {
        return base.getAverageUploads();
    }

    public double[] getAverageDownloads() {
        return base.getAverageDownloads();
    }

    public int getCounter() {
        return base.getCounter();
    }

    /**
     * The value stored here is what getCounter reads back from the base.
     */
    public void setCounter(int averagingFactor) {
        base.setCounter(averagingFactor);
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        // Runs once when the class is initialized, so every instance's toString returns the same
        // interned string.
        text = xorToString(toXorChars(""));
    }

    /**
     * Only a one-character input gets this extra XOR with 61, the value getChar gives at index 4
     * modulo 5; empty or longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 61;
        }
        return chars;
    }

    // XORs each character with a position-dependent key.
    private static String xorToString(char[] chars) {
        // Works in place on the array it receives, so the caller's array ends up holding the
        // result; intern returns the canonical shared String for it.
        char[] xorhar = chars;
        int i = 0;
        while (xorhar.length > i) {
            // The key repeats every five positions: index 0 uses 126, and index 7 uses 54 because
            // 7 % 5 is 2.
            xorhar[i] ^= getChar(i);
            i++;
        }
        return new String(xorhar).intern();
    }

    private static int getChar(int i) {
        int integer = 0;
        switch (i % 5) {
            case 0:
                integer = 126;
                break;
            case 1:
                integer = 109;
                break;
            case 2:
                integer = 54;
                break;
            case 3:
                integer = 10;
                break;
            default:
                integer = 61;
                break;
        }
        return integer;
    }
}
