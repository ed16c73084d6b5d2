/*
 * An event, scoped to a Domain, that collects resource descriptors. A handler supplies them
 * through setDescriptors, which marks the request handled, and fire then checks that this
 * happened.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ManagedEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class GetResourcesRequest extends ManagedEvent {

    private ResourceDescriptor[] descriptors;

    public GetResourcesRequest(Domain domain) {
        super(domain);
    }

    public ResourceDescriptor[] getDescriptors() {
        // Returns an empty array instead of null when nothing was set, so callers can iterate
        // without a null check.
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        this.descriptors = descriptors;
        setHandled();
    }

    /**
     * assertHandled runs only after iterateHandlers returns, so setDescriptors from any handler
     * satisfies it.
     */
    public GetResourcesRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GetResourcesRequestHandler)handler).handle(this);
    }
    
}
