package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;

/**
 * A user went past a transfer quota (quota, its type, user name);
 * the subclasses give the direction and the handler.
 */
public abstract class QuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String quotaType;
    private final String username;

    protected QuotaExceededEvent(EventContext context, long quota, String quotaType, String username) {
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
}
