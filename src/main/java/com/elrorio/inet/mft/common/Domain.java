package com.elrorio.inet.mft.common;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class Domain extends CommonEventContext implements DomainResolver.Handler, DomainListRequest.Handler {

    private String description;
    private boolean started;

    public Domain(EventContext context, String name, String description) {
        super(name, context);
        this.description = description;
        if (context != null) {
            context.bind(DomainResolver.class, this);
            context.bind(DomainListRequest.class, this);
        }
    }

    public Domain(String name, String description) {
        this(null, name, description);
    }

    public String getDescription() {
        return description;
    }

    public void handle(DomainResolver request) {
        if (getName().equals(request.getName())) {
            request.setDomain(this);
        }
    }

    public void handle(DomainListRequest request) {
        request.addDomain(this);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        new DomainStartedEvent(this).fire();
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        new DomainStoppedEvent(this).fire();
        started = false;
    }

    public void destroy() {
        stop();
        EventContext enclosedContext = getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(DomainResolver.class, this);
            enclosedContext.unbind(DomainListRequest.class, this);
            new DomainDestroyedEvent(enclosedContext, this).fire();
        }
        clearHandlers();
    }
}
