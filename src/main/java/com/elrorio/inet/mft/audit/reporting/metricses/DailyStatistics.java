/*
 * Buckets upload and download totals by day of month. Each record's modification date selects one
 * of 31 slots and a month range, and the work goes to a DateMetricsBase that also counts the
 * months it has seen, so averages come out per month. Getters and setters forward to that base,
 * and copy builds an independent base through its copy constructor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;


import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable$VisitorException;

import java.util.Date;

public class DailyStatistics implements Metrics<DailyStatistics.Visitor> {
    
    private final DateMetricsBase base;
    /**
     * A month has at most 31 days, so one slot per possible day of the month; short months simply
     * leave their last slots untouched.
     */
    private static final int DAYS_PER_MONTH = 31;
    
    private DailyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }
    
    public DailyStatistics() {
        this(new DateMetricsBase(DAYS_PER_MONTH));
    }
    
    public void update(Report report, FileInfo2 info) {
        Date modified = info.getModified();
        // Turns the 1-based day into a slot index: the 1st maps to 0 and the 31st maps to 30,
        // which stays within the 31 slots.
        int day = DateTools.getDay(modified) - 1;
        // The month containing the date is passed so the base can tell whether that month has
        // already been counted.
        base.update(info, DateRange.getMonth(modified), day);
    }
    
    public void reset() {
        base.reset();
    }
    
    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }
    
    public DailyStatistics copy() {
        // The copy gets its own arrays and counter, so updating it does not affect this instance.
        return new DailyStatistics(new DateMetricsBase(base));
    }
    
    public int getInnerPeriods() {
        return base.getInnerPeriods();
    }
    
    public double[] getUploads() {
        // Returns the base's live array, not a copy, so writes by callers change the stored
        // totals.
        return base.getUploads();
    }
    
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
        // Each slot is the day's total divided by the number of months counted; all zeros when no
        // month has been counted.
        return base.getAverageUploads();
    }
    
    public double[] getAverageDownloads() {
        return base.getAverageDownloads();
    }
    
    public int getCounter() {
        return base.getCounter();
    }
    
    public void setCounter(int counter) {
        base.setCounter(counter);
    }
    
    public String toString() {
        // Returns a fixed label rather than the collected values.
        return label;
    }
    
    private static final String label = decode(prepare(""));
    
    private static char[] prepare(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) result[0] ^= 37;
        return result;
    }
    
    private static String decode(char[] text) {
        for (int i = 0, length = text.length; i < length; i++) {
            text[i] ^= (new int[]{ 22, 79, 84, 110, 37 })[i % 5];
        }
        
        return new String(text).intern();
    }
    

    /**
     * Visitor of {@link DailyStatistics}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(DailyStatistics metrics) throws Visitable$VisitorException;
    }
}
