package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A remote resource (reverse proxy) of the domain was updated.
 */
public abstract class ReverseProxyUpdatedEvent extends AbstractDomainEvent {

    protected ReverseProxyUpdatedEvent(EventContext context) {
        super(context);
    }

    public abstract String getReverseProxyName();

    public abstract String getHost();

    public abstract int getPort();

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReverseProxyUpdatedEvent event);
    }
}
