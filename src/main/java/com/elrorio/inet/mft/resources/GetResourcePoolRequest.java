/*
 * An event that asks the handlers bound to its context for a ResourcePool. fire passes the request
 * to the handlers, and a handler answers by calling setPool, which also marks the request handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.ManagedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourcePool;

public final class GetResourcePoolRequest extends ManagedEvent {

    private ResourcePool pool;

    public GetResourcePoolRequest(EventContext context) {
        super(context);
    }

    public ResourcePool getPool() {
        return pool;
    }

    public void setPool(ResourcePool pool) {
        this.pool = pool;
        setHandled();
    }

    /**
     * Unlike GetResourcesRequest.fire, no assertHandled follows, so the caller can get the request
     * back with a null pool.
     */
    public GetResourcePoolRequest fire() throws HandleException {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler reached through iterateHandlers is cast to GetResourcePoolRequestHandler.
     */
    protected void accept(EventHandler handler) {
        ((GetResourcePoolRequestHandler)handler).handle(this);
    }

}
