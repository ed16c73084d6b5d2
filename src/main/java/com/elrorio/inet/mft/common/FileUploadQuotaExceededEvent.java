package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileUploadQuotaExceededEvent extends QuotaExceededEvent {

    public FileUploadQuotaExceededEvent(EventContext context, long quota, String quotaType, String username) {
        super(context, quota, quotaType, username);
    }

    protected void accept(EventHandler handler) {
        ((FileUploadQuotaExceededHandler) handler).handle(this);
    }
}
