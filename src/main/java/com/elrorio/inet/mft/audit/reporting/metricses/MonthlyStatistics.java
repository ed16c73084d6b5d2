/*
 * Collects per-month transfer figures for audit reports. Each record passed to update is placed by
 * its modification time: the year is the outer period and the month is one of 12 inner slots. The
 * record and both values go to a DateMetricsBase, which keeps the upload, download, average and
 * counter data. Every getter and setter forwards to that base, and copy wraps a base built from
 * the current one. accept dispatches to a visitor, and toString returns a string fixed at class
 * initialization.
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

public class MonthlyStatistics implements Metrics<MonthlyStatistics$Visitor> {
    /**
     * Sizes the base's inner periods, one slot for each month index that update can pass.
     */
    private static final int MONTHS_PER_YEAR = 12;
    private final DateMetricsBase base;
    private static final String text;

    public MonthlyStatistics() {
        this(new DateMetricsBase(MONTHS_PER_YEAR));
    }

    /**
     * Private, so an instance comes either from the public constructor with a fresh base or from
     * copy with a base built from an existing one.
     */
    private MonthlyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }

    @Override
    public void update(Report report, FileInfo2 fileInfo) {
        // One modified time picks both the year bucket and the month slot, so records from the
        // same month in different years share an inner index but not an outer period.
        java.util.Date modified = fileInfo.getModified();
        int innerPeriod = DateTools.getMonth(modified);
        base.update(fileInfo, DateRange.getYear(modified), innerPeriod);
    }

    @Override
    public void reset() {
        base.reset();
    }

    @Override
    public MonthlyStatistics copy() {
        // The copy gets its own DateMetricsBase object, so reset or update on one instance goes to
        // a different base from the other's.
        return new MonthlyStatistics(new DateMetricsBase(base));
    }

    @Override
    public Object accept(MonthlyStatistics$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public int getInnerPeriods() {
        return base.getInnerPeriods();
    }

    public double[] getUploads() {
        return base.getUploads();
    }

    /**
     * Replaces the upload series in the base, which getAverageUploads also reads from.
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
        // Computed once at class initialization and shared by every instance's toString.
        text = xorToString(toXorChars(""));
    }

    /**
     * Only a one-character input gets this extra XOR with 49, the value getChar gives at index 4
     * modulo 5; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }

    // XORs each character with a position-dependent key.
    private static String xorToString(char[] chars) {
        // Changes the passed array in place before building and interning the String.
        char[] xorhar = chars;
        int i = 0;
        while (xorhar.length > i) {
            // The key repeats every five positions: index 1 uses 77, and index 6 uses 77 again
            // because 6 % 5 is 1.
            xorhar[i] ^= getChar(i);
            i++;
        }
        return new String(xorhar).intern();
    }

    private static int getChar(int i) {
        int integer = 0;
        switch (i % 5) {
            case 0:
                integer = 8;
                break;
            case 1:
                integer = 77;
                break;
            case 2:
                integer = 60;
                break;
            case 3:
                integer = 62;
                break;
            default:
                integer = 49;
                break;
        }
        return integer;
    }
}
