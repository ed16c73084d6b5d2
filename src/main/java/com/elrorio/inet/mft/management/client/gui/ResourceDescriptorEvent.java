/*
 * Asks handlers for a ResourceEditor for a given ResourceDescriptor. A handler answers by calling
 * setResult, which stores the editor and marks the event handled. dispatch offers the event to the
 * handlers, then asserts that it was handled, and returns the event so a caller can chain
 * getResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceDescriptorEvent extends AbstractEvent {

    private final ResourceDescriptor descriptor;

    private ResourceEditor result;

    public ResourceDescriptorEvent(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceEditor getResult() {
        return result;
    }

    /**
     * Null editors are rejected, so a handled event always holds a non-null result.
     */
    public void setResult(ResourceEditor result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResourceDescriptorHandler) handler).handle(this);
    }

    public ResourceDescriptorEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

}
