package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DomainResolver extends AbstractEvent {

    private final String name;
    private Domain domain;

    public DomainResolver(EventContext context, String name) {
        super(context);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
        setHandled();
    }

    public DomainResolver resolve() {
        iterateHandlers();
        return this;
    }

    public DomainResolver dispatch() {
        return resolve();
    }

    public DomainResolver lookup() {
        return resolve();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainResolver request);
    }
}
