package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

/**
 * Base of the messages of a session protocol (SSH transport, management link, FTP commands):
 * an event in the session's context that handlers bound to its class receive.
 */
public abstract class BaseRequest extends AbstractEvent {

    protected BaseRequest(ConnectionContext context) {
        super(context);
    }

    @Override
    public ServiceContext getContext() {
        return (ServiceContext) context;
    }

    public ServiceContext getConnection() {
        return (ServiceContext) context;
    }

    public ServiceContext getConnectionContext() {
        return (ServiceContext) context;
    }

    public ServiceContext getSession() {
        return (ServiceContext) context;
    }

    public ServiceContext getServiceContext() {
        return (ServiceContext) context;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Offers this message to the handlers bound to its class in its context.
     */
    public void execute() {
        iterateHandlers();
    }

    public abstract String getName();

    public abstract String getParametersString();
}
