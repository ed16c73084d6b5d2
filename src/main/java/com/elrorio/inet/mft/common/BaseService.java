package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

import java.util.logging.Logger;

/**
 * Base of a domain's services: the domain (or the context the service runs in), a logger, the start/stop
 * lifecycle of {@link Service}, and the hooks that bind and unbind the service's handlers. Bound, a service
 * answers the requests that collect the domain's services.
 */
public abstract class BaseService implements Destroyable, Service<EventContext>, FindServicesEvent.Handler, ServiceFactory.Handler {

    protected final Domain domain;
    protected final EventContext eventContext;
    protected final EventContext context;
    protected Logger logger;
    private boolean started;

    protected BaseService(Domain domain) {
        this((EventContext) domain);
    }

    protected BaseService(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        context = eventContext;
        domain = eventContext instanceof Domain ? (Domain) eventContext : null;
        logger = Logger.getLogger(getClass().getName());
    }

    public synchronized void start(EventContext context) throws ServiceException {
        if (started) {
            return;
        }
        try {
            actualStart();
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        started = true;
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        actualStop();
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public void dispose() {
        destroy();
    }

    public void destroy() {
        unbindEvents();
    }

    public void handle(FindServicesEvent request) {
        request.addService(this);
    }

    public void handle(ServiceFactory request) {
        request.addService(this);
    }

    protected void actualStart() throws Exception {
    }

    protected void actualStop() {
    }

    protected synchronized void bindEvents() {
        eventContext.bind(FindServicesEvent.class, this);
        eventContext.bind(ServiceFactory.class, this);
    }

    protected synchronized void unbindEvents() {
        eventContext.unbind(FindServicesEvent.class, this);
        eventContext.unbind(ServiceFactory.class, this);
    }
}
