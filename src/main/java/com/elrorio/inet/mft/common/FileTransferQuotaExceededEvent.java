package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileTransferQuotaExceededEvent extends QuotaExceededEvent {

    public FileTransferQuotaExceededEvent(EventContext context, long quota, String quotaType, String username) {
        super(context, quota, quotaType, username);
    }

    protected void accept(EventHandler handler) {
        ((FileTransferQuotaExceededHandler) handler).handle(this);
    }
}
