package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks for a copy of a resource descriptor; the handler of the descriptor's type (SelectionEventHandler: the
 * resource panel factories) answers with a copy made by the type's copy constructor.
 */
public class ResourceEvent extends AbstractEvent {

    private final ResourceDescriptor descriptor;
    private ResourceDescriptor result;

    public ResourceEvent(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceDescriptor getResult() {
        return result;
    }

    public void setResult(ResourceDescriptor result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResourceEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SelectionEventHandler) handler).handleSelection(this);
    }
}
