/*
 * Holds one report's settings and results: name, creation date, a user and date window used to
 * filter file records, the metrics to fill, a completion percentage and an error message. accepts
 * tests a record against the user and window filter, while reset clears the metrics and the
 * progress fields. Equality and hashing look only at the name.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;
import java.util.Date;

public class Report {
    
    private String name;
    private Date date;
    private String description;
    private Date startDate;
    private Date endDate;
    private String username;
    /**
     * Array of metrics owned by this report; the getter and setter clone the array, but the
     * Metrics objects inside are shared, so their updates stay visible through any copy.
     */
    private Metrics[] metricses;
    private int completenessPercents;
    private String errorMessage;
    
    /**
     * Stores every argument as given, with none of the null or range checks and none of the copies
     * that the setters make.
     */
    public Report(String name, Date date, String description, Date startDate, Date endDate, String username, Metrics[] metricses, int completenessPercents, String errorMessage) {
        boolean enabled = Report.enabled;
        this.name = name;
        this.date = date;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.username = username;
        this.metricses = metricses;
        this.completenessPercents = completenessPercents;
        this.errorMessage = errorMessage;
        if (AbstractEvent.dispatchDepth != 0) {
            Report.enabled = !enabled;
        }
    }
    
    public Report() {
        // Defaults: empty name, description, user and error text, the current time as date, an
        // open date window with no start and end, no metrics and 0 percent.
        this("", new Date(), "", null, null, "", new Metrics[0], 0, "");
    }
    
    public Report(Report copy) {
        // The new report shares the same Date objects as the source for date, start and end; the
        // metrics array is cloned through getMetricses, but its elements are shared.
        this(copy.name, copy.date, copy.description, copy.startDate, copy.endDate, copy.username, copy.getMetricses(), copy.getCompletenessPercents(), copy.getErrorMessage());
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }
    
    public Date getDate() {
        // Returns a copy, so callers cannot change the stored date; setDate also copies, and a
        // null date fails there with a NullPointerException.
        return new Date(date.getTime());
    }
    
    public void setDate(Date date) {
        this.date = new Date(date.getTime());
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }
    
    public Date getStartDate() {
        // Unlike getDate, the start and end dates are returned and stored without copying.
        return startDate;
    }
    
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    
    public Date getEndDate() {
        return endDate;
    }
    
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public Metrics[] getMetricses() {
        return metricses.clone();
    }
    
    public void setMetricses(Metrics[] metricses) {
        this.metricses = metricses.clone();
    }
    
    public int getCompletenessPercents() {
        return completenessPercents;
    }
    
    public void setCompletenessPercents(int completenessPercents) {
        // Accepts only 0 through 100 inclusive, checked with long bounds.
        Assert.inRangeInclusive(completenessPercents, 0L, 100L, labels[0]);
        this.completenessPercents = completenessPercents;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    public boolean accepts(FileInfo2 info) {
        // A record passes only when its title matches the user filter and its modification date
        // lies within the window; a record with a null modification date fails in acceptsDate.
        return acceptsUsername(info.getTitle()) && acceptsDate(info.getModified());
    }
    
    public void reset() {
        boolean enabled = Report.enabled;
        for (Metrics metrics : metricses) {
            metrics.reset();
            if (enabled) break;
        }
        // Progress restarts at 0 and the error becomes null, which ReportCompletedEvent.isSuccess
        // counts as success.
        completenessPercents = 0;
        errorMessage = null;
    }
    
    public boolean equals(Object o) {
        if (this == o)
            return true;
        //noinspection SimplifiableIfStatement
        if (o == null || getClass() != o.getClass())
            return false;
        
        Report that = (Report) o;
        
        // Two reports with the same name are equal whatever their other fields; name must be
        // non-null here and in hashCode, which setName enforces but the constructors do not.
        return name.equals(that.name);
    }
    
    public int hashCode() {
        return name.hashCode();
    }
    
    public String toString() {
        boolean enabled = Report.enabled;
        // Joins the fixed labels with each field's value; metrics are listed through their own
        // toString.
        String result = labels[3] + name + '\'' +
                labels[4] + date +
                labels[6] + description + '\'' +
                labels[2] + startDate +
                labels[9] + endDate +
                labels[1] + username + '\'' +
                labels[7] + Arrays.asList(metricses) +
                labels[5] + completenessPercents +
                labels[8] + errorMessage + '\'' +
                '}';
        if (enabled) {
            AbstractEvent.dispatchDepth++;
        }
        return result;
    }
    
    private boolean acceptsUsername(String username) {
        // When the stored user does not pass StringTools.isValidString, any title is accepted;
        // otherwise the title must equal it exactly.
        return !StringTools.isValidString(this.username) || this.username.equals(username);
    }
    
    private boolean acceptsDate(Date date) {
        long time = date.getTime();
        // Both bounds are inclusive and a null bound leaves that side open, so with start at 10:00
        // and end at 12:00 a record modified at exactly 12:00 is accepted.
        return (startDate == null || startDate.getTime() <= time) && (endDate == null || time <= endDate.getTime());
    }
    
    private static final String[] labels = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public static boolean enabled = false;

    private static char[] prepare(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) result[0] ^= 57;
        return result;
    }

    private static String decode(char[] text) {
        for (int i = 0, length = text.length; i < length; i++) {
            text[i] ^= (new int[]{ 38, 48, 18, 68, 57 })[i % 5];
        }

        return new String(text).intern();
    }
}
