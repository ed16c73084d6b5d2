package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class WebDavReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    private final WebDavResourceDescriptor descriptor;

    public WebDavReverseProxyUpdatedEvent(EventContext context, WebDavResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public WebDavResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getReverseProxyName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public int getPort() {
        return descriptor.getPort();
    }
}
