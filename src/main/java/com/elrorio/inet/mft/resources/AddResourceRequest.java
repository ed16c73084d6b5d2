package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class AddResourceRequest extends AbstractEvent {

    private final ResourceDescriptor resourceDescriptor;

    public AddResourceRequest(EventContext context, ResourceDescriptor resourceDescriptor) {
        super(context);
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setHandled() {
        super.setHandled();
    }

    public AddResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AddResourceRequest$Handler) handler).handle(this);
    }
}
