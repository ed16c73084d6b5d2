package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Collects the statistics of a domain: the statistics service sets the counters, each quota rule its quota
 * and the bytes moved against it.
 */
public final class FileUploadEventSink extends AbstractEvent {

    private Statistics statistics;
    private Long uploadsQuota;
    private Long currentUploads;
    private Long downloadsQuota;
    private Long currentDownloads;
    private Long transfersQuota;
    private Long currentTransfers;

    public FileUploadEventSink(EventContext context) {
        super(context);
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public void setQuota(long quota, long transferred) {
        uploadsQuota = new Long(quota);
        currentUploads = new Long(transferred);
    }

    public void setDownloadQuota(long quota, long transferred) {
        downloadsQuota = new Long(quota);
        currentDownloads = new Long(transferred);
    }

    public void setTransferQuota(long quota, long transferred) {
        transfersQuota = new Long(quota);
        currentTransfers = new Long(transferred);
    }

    /**
     * Returns the statistics with the quotas the rules set, or null when no statistics service answered.
     */
    public Statistics getStatistics() {
        if (statistics == null) {
            return null;
        }
        Statistics result = new Statistics(statistics);
        result.setUploadsQuota(uploadsQuota);
        result.setCurrentUploads(currentUploads);
        result.setDownloadsQuota(downloadsQuota);
        result.setCurrentDownloads(currentDownloads);
        result.setTransfersQuota(transfersQuota);
        result.setCurrentTransfers(currentTransfers);
        return result;
    }

    public FileUploadEventSink dispatch() throws HandleException {
        iterateHandlers();
        if (statistics == null) {
            throw new HandleException(this);
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        if (handler instanceof StatisticsRequestHandler) {
            ((StatisticsRequestHandler) handler).handle(this);
        } else {
            ((QuotaRuleListener) handler).handle(this);
        }
    }
}
