package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class FindResourceRequest extends AbstractEvent {

    private final String resourceName;
    private ResourceDescriptor resourceDescriptor;

    public FindResourceRequest(EventContext context, String resourceName) {
        super(context);
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
        setHandled();
    }

    public FindResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FindResourceRequest$Handler) handler).handle(this);
    }
}
