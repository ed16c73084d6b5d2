package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the resource factories to open a connection for a resource descriptor.
 */
public class CreateResourceRequest extends AbstractEvent {

    private final ResourceDescriptor descriptor;
    private Resource resource;
    private CreationException error;

    public CreateResourceRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        Assert.notNull(resource);
        this.resource = resource;
        setHandled();
    }

    public void setError(CreationException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * @throws CreationException when the factory failed, or no factory serves the descriptor.
     */
    public CreateResourceRequest fire() throws CreationException {
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        if (resource == null) {
            throw new CreationException(descriptor.getName());
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((CreateResourceRequestHandler) handler).handle(this);
    }

    /**
     * Thrown when no resource could be created for a descriptor.
     */
    public static class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
