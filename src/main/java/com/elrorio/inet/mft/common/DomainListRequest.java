package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public final class DomainListRequest extends AbstractEvent {

    private final List<Domain> domains = new ArrayList<Domain>();

    public DomainListRequest(EventContext context) {
        super(context);
    }

    public void addDomain(Domain domain) {
        domains.add(domain);
    }

    public Domain[] getDomains() {
        return domains.toArray(new Domain[domains.size()]);
    }

    public DomainListRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainListRequest request);
    }
}
