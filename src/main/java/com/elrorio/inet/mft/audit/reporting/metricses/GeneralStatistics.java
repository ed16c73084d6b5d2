/*
 * Combines fourteen running totals on sessions, uploads, downloads, bytes, unique IPs, file
 * attachments and external transfers into one metric. update and reset pass each call on to every
 * component, and copy builds a new instance from each component's own copy. The typed getters and
 * setters read or overwrite single components, so a visitor can get all figures from one object.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;


import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.util.event.AbstractEvent;

import java.util.Set;

public class GeneralStatistics implements Metrics<GeneralStatistics.Visitor> {

    /**
     * Each component is a Metrics in its own right; this class only fans calls out to them and
     * reads their values back.
     */
    private final TotalSessions totalSessions;
    private final TotalUploads totalUploads;
    private final TotalUniqueIps totalUniqueIps;
    private final TotalDownloads totalDownloads;
    private final TotalBytesUploaded totalBytesUploaded;
    private final TotalBytesDownloaded totalBytesDownloaded;
    private final TotalFileAttachmentsSent totalAttachmentsSent;
    private final TotalFileAttachmentsReceived totalAttachmentsReceived;
    private final TotalFileAttachmentBytesSent totalBytesAttachmentSent;
    private final TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
    private final TotalExternalUploads totalExternalUploads;
    private final TotalExternalDownloads totalExternalDownloads;
    private final TotalExternalBytesUploads totalExternalBytesUploaded;
    private final TotalExternalBytesDownloaded totalExternalBytesDownloaded;

    /**
     * Stores the fourteen components as given, with no null checks; the no-argument constructor
     * supplies fresh ones.
     */
    public GeneralStatistics(TotalSessions totalSessions, TotalUploads totalUploads, TotalUniqueIps totalUniqueIps, TotalDownloads totalDownloads, TotalBytesUploaded totalBytesUploaded, TotalBytesDownloaded totalBytesDownloaded, TotalFileAttachmentsSent totalAttachmentsSent, TotalFileAttachmentsReceived totalAttachmentsReceived, TotalFileAttachmentBytesSent totalBytesAttachmentSent, TotalFileAttachmentBytesReceived totalBytesAttachmentReceived, TotalExternalUploads totalExternalUploads, TotalExternalDownloads totalExternalDownloads, TotalExternalBytesUploads totalExternalBytesUploaded, TotalExternalBytesDownloaded totalExternalBytesDownloaded) {
        this.totalSessions = totalSessions;
        this.totalUploads = totalUploads;
        this.totalUniqueIps = totalUniqueIps;
        this.totalDownloads = totalDownloads;
        this.totalBytesUploaded = totalBytesUploaded;
        this.totalBytesDownloaded = totalBytesDownloaded;
        this.totalAttachmentsSent = totalAttachmentsSent;
        this.totalAttachmentsReceived = totalAttachmentsReceived;
        this.totalBytesAttachmentSent = totalBytesAttachmentSent;
        this.totalBytesAttachmentReceived = totalBytesAttachmentReceived;
        this.totalExternalUploads = totalExternalUploads;
        this.totalExternalDownloads = totalExternalDownloads;
        this.totalExternalBytesUploaded = totalExternalBytesUploaded;
        this.totalExternalBytesDownloaded = totalExternalBytesDownloaded;
    }

    public GeneralStatistics() {
        // Builds every component with its own default constructor, so all totals start at their
        // initial state.
        this(new TotalSessions(), new TotalUploads(), new TotalUniqueIps(), new TotalDownloads(), new TotalBytesUploaded(), new TotalBytesDownloaded(), new TotalFileAttachmentsSent(), new TotalFileAttachmentsReceived(), new TotalFileAttachmentBytesSent(), new TotalFileAttachmentBytesReceived(), new TotalExternalUploads(), new TotalExternalDownloads(), new TotalExternalBytesUploads(), new TotalExternalBytesDownloaded());
    }

    /**
     * Sends the same report and record to all fourteen components, so each one applies its own
     * filter to decide whether the record counts.
     */
    public void update(Report report, FileInfo2 info) {
        int mode = TopMetricsBase.loopGuard;
        totalSessions.update(report, info);
        totalUploads.update(report, info);
        totalUniqueIps.update(report, info);
        totalDownloads.update(report, info);
        totalBytesUploaded.update(report, info);
        totalBytesDownloaded.update(report, info);
        totalAttachmentsReceived.update(report, info);
        totalAttachmentsSent.update(report, info);
        totalBytesAttachmentReceived.update(report, info);
        totalBytesAttachmentSent.update(report, info);
        totalExternalBytesDownloaded.update(report, info);
        totalExternalBytesUploaded.update(report, info);
        totalExternalDownloads.update(report, info);
        totalExternalUploads.update(report, info);
        if (mode != 0) {
            AbstractEvent.dispatchDepth++;
        }
    }
    
    /**
     * Clears all fourteen components, leaving this object ready to collect again.
     */
    public void reset() {
        totalSessions.reset();
        totalUploads.reset();
        totalUniqueIps.reset();
        totalDownloads.reset();
        totalBytesUploaded.reset();
        totalBytesDownloaded.reset();
        totalAttachmentsReceived.reset();
        totalAttachmentsSent.reset();
        totalBytesAttachmentReceived.reset();
        totalBytesAttachmentSent.reset();
        totalExternalBytesDownloaded.reset();
        totalExternalBytesUploaded.reset();
        totalExternalDownloads.reset();
        totalExternalUploads.reset();
    }
    
    public GeneralStatistics copy() {
        int mode = TopMetricsBase.loopGuard;
        // Each component is copied on its own, so the new object does not share counters with this
        // one.
        GeneralStatistics result = new GeneralStatistics(totalSessions.copy(), totalUploads.copy(), totalUniqueIps.copy(), totalDownloads.copy(), totalBytesUploaded.copy(), totalBytesDownloaded.copy(), totalAttachmentsSent.copy(), totalAttachmentsReceived.copy(), totalBytesAttachmentSent.copy(), totalBytesAttachmentReceived.copy(), totalExternalUploads.copy(), totalExternalDownloads.copy(), totalExternalBytesUploaded.copy(), totalExternalBytesDownloaded.copy());
        if (AbstractEvent.dispatchDepth != 0) TopMetricsBase.loopGuard = mode + 1;
        return result;
    }

    /**
     * Double dispatch: the visitor's handle overload for GeneralStatistics receives this object.
     */
    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public long getTotalSessions() {
        // Each getter reads the current value of one component, and each setter overwrites it
        // directly without running update.
        return totalSessions.getValue();
    }

    public void setTotalSessions(long totalSessions) {
        this.totalSessions.setValue(totalSessions);
    }

    public long getTotalUniqueIps() {
        // The unique IP total comes from its component's getValue, kept separately from the set
        // returned by getUniqueIps.
        return totalUniqueIps.getValue();
    }

    public Set getUniqueIps() {
        // Returns whatever set the component holds; the set is raw, so its element type is not
        // checked here.
        return totalUniqueIps.getUniqueIps();
    }

    public void setUniqueIps(Set uniqueIps) {
        // Replaces the component's set of addresses; the matching total is read through its own
        // getValue.
        totalUniqueIps.setUniqueIps(uniqueIps);
    }

    public long getTotalUploads() {
        return totalUploads.getValue();
    }

    public void setTotalUploads(long totalUploads) {
        this.totalUploads.setValue(totalUploads);
    }

    public long getTotalDownloads() {
        return totalDownloads.getValue();
    }

    public void setTotalDownloads(long totalDownloads) {
        this.totalDownloads.setValue(totalDownloads);
    }

    public long getTotalBytesUploaded() {
        // Byte totals are longs, like the count totals.
        return totalBytesUploaded.getValue();
    }

    public void setTotalBytesUploaded(long totalBytesUploaded) {
        this.totalBytesUploaded.setValue(totalBytesUploaded);
    }

    public long getTotalBytesDownloaded() {
        return totalBytesDownloaded.getValue();
    }

    public void setTotalBytesDownloaded(long totalBytesDownloaded) {
        this.totalBytesDownloaded.setValue(totalBytesDownloaded);
    }

    public long getTotalExternalUploads() {
        // External transfer totals have separate components from the plain upload and download
        // totals.
        return totalExternalUploads.getValue();
    }

    public void setTotalExternalUploads(long totalExternalUploads) {
        this.totalExternalUploads.setValue(totalExternalUploads);
    }

    public long getTotalExternalDownloads() {
        return totalExternalDownloads.getValue();
    }

    public void setTotalExternalDownloads(long totalExternalDownloads) {
        this.totalExternalDownloads.setValue(totalExternalDownloads);
    }

    public long getTotalExternalBytesUploaded() {
        return totalExternalBytesUploaded.getValue();
    }

    public void setTotalExternalBytesUploaded(long totalExternalBytesUploaded) {
        this.totalExternalBytesUploaded.setValue(totalExternalBytesUploaded);
    }

    public long getTotalExternalBytesDownloaded() {
        return totalExternalBytesDownloaded.getValue();
    }
    
    public void setTotalExternalBytesDownloaded(long totalExternalBytesDownloaded) {
        this.totalExternalBytesDownloaded.setValue(totalExternalBytesDownloaded);
    }
    
    public long getTotalAttachmentsSent() {
        // Attachment counts and attachment byte totals are held in separate components for the
        // sent and received directions.
        return totalAttachmentsSent.getValue();
    }
    
    public void setTotalAttachmentsSent(long totalAttachmentsSent) {
        this.totalAttachmentsSent.setValue(totalAttachmentsSent);
    }
    
    public long getTotalAttachmentsReceived() {
        return totalAttachmentsReceived.getValue();
    }
    
    public void setTotalAttachmentsReceived(long totalAttachmentsReceived) {
        this.totalAttachmentsReceived.setValue(totalAttachmentsReceived);
    }
    
    public long getTotalBytesAttachmentSent() {
        return totalBytesAttachmentSent.getValue();
    }
    
    public void setTotalBytesAttachmentSent(long totalBytesAttachmentSent) {
        this.totalBytesAttachmentSent.setValue(totalBytesAttachmentSent);
    }
    
    public long getTotalBytesAttachmentReceived() {
        return totalBytesAttachmentReceived.getValue();
    }
    
    public void setTotalBytesAttachmentReceived(long totalBytesAttachmentReceived) {
        this.totalBytesAttachmentReceived.setValue(totalBytesAttachmentReceived);
    }

    public String toString() {
        // Returns a fixed label rather than the totals.
        return label;
    }

    private static final String label = decode(prepare(""));

    private static char[] prepare(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) result[0] ^= 67;
        return result;
    }

    private static String decode(char[] text) {
        for (int i = 0, length = text.length; i < length; i++) {
            text[i] ^= (new int[]{ 121, 26, 18, 30, 67 })[i % 5];
        }

        return new String(text).intern();
    }

    /**
     * Visitor of {@link GeneralStatistics}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        /**
         * A visitor overrides this to read the combined figures; the value it returns is passed
         * back out of accept.
         */
        Object handle(GeneralStatistics metrics) throws Visitable$VisitorException;
    }
}
