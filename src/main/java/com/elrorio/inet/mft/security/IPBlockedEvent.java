/*
 * Carries one IP string to handlers bound for IPBlockedHandler. The constructor rejects null with
 * Assert.notNull, and accept casts each handler to that type before calling handle.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class IPBlockedEvent extends AbstractDomainEvent {

    private final String ip;

    public IPBlockedEvent(EventContext context, String ip) {
        super(context);
        Assert.notNull(ip);
        this.ip = ip;
    }

    public String getIP() {
        return ip;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPBlockedHandler) handler).handle(this);
    }
}
