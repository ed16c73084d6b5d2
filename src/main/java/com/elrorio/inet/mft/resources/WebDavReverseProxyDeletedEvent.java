package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class WebDavReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    private final WebDavResourceDescriptor descriptor;

    public WebDavReverseProxyDeletedEvent(EventContext context, WebDavResourceDescriptor descriptor) {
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
