package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

/**
 * Base of the events offered to a connection's handlers until one of them marks it handled.
 */
public abstract class AbstractHandledEvent extends AbstractEvent {

    protected AbstractHandledEvent(ConnectionContext context) {
        super(context);
    }

    /**
     * Returns the connection the event belongs to.
     */
    @Override
    public ServiceContext getContext() {
        return (ServiceContext) super.getContext();
    }

    public ServiceContext getServiceContext() {
        return getContext();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }
}
