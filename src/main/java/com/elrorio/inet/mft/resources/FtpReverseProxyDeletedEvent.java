package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class FtpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    private final FtpResourceDescriptor descriptor;

    public FtpReverseProxyDeletedEvent(EventContext context, FtpResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public FtpResourceDescriptor getDescriptor() {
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
