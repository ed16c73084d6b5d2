package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SftpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    private final SftpResourceDescriptor descriptor;

    public SftpReverseProxyDeletedEvent(EventContext context, SftpResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public SftpResourceDescriptor getDescriptor() {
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
