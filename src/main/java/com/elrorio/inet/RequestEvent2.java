/*
 * Represents an event that carries a non-null VersionedName request. getServiceContext casts the
 * event's context to ServiceContext, and accept dispatches only to a SessionHandler4.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class RequestEvent2 extends ContextEvent2 {
    private final VersionedName request;

    public RequestEvent2(ServiceContext context, VersionedName request) {
        super(context);

        Assert.notNull(request);
        this.request = request;
    }

    public ServiceContext getServiceContext() {
        return (ServiceContext) getContext();
    }

    public VersionedName getRequest() {
        return request;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SessionHandler4)handler).handle(this);
    }
}
