package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class BaseService {

    protected final Domain domain;
    protected final EventContext eventContext;
    protected final Logger logger;

    protected BaseService(Domain domain) {
        this((EventContext) domain);
    }

    protected BaseService(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        domain = eventContext instanceof Domain ? (Domain) eventContext : null;
        logger = Logger.getLogger(getClass().getName());
    }

    public boolean isStarted() {
        return false;
    }

    public void dispose() {
        unbindEvents();
    }

    protected synchronized void bindEvents() {
    }

    protected synchronized void unbindEvents() {
    }
}
