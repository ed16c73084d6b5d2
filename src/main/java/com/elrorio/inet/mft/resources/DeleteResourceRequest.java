package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class DeleteResourceRequest extends AbstractEvent {

    private final String resourceName;

    public DeleteResourceRequest(EventContext context, String resourceName) {
        super(context);
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setHandled() {
        super.setHandled();
    }

    public DeleteResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DeleteResourceRequest$Handler) handler).handle(this);
    }
}
