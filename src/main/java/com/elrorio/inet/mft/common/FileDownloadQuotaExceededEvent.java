package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileDownloadQuotaExceededEvent extends QuotaExceededEvent {

    public FileDownloadQuotaExceededEvent(EventContext context, long quota, String quotaType, String username) {
        super(context, quota, quotaType, username);
    }

    protected void accept(EventHandler handler) {
        ((FileDownloadQuotaExceededHandler) handler).handle(this);
    }
}
