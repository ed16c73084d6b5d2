package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileDownloadQuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String quotaType;
    private final String username;

    public FileDownloadQuotaExceededEvent(EventContext context, long quota, String quotaType, String username) {
        super(context);
        this.quota = quota;
        this.quotaType = quotaType;
        this.username = username;
    }

    public long getQuota() {
        return quota;
    }

    public String getQuotaType() {
        return quotaType;
    }

    public String getUsername() {
        return username;
    }

    protected void accept(EventHandler handler) {
        ((FileDownloadQuotaExceededHandler) handler).handle(this);
    }
}
