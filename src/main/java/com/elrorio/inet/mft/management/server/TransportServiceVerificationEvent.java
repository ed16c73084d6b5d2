package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Asks whether a transport service descriptor may be set; a handler denies it with a reason.
 */
public class TransportServiceVerificationEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(TransportServiceVerificationEvent event);
    }

    private final ServiceDescriptor descriptor;
    private PermissionException denied;

    public TransportServiceVerificationEvent(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDenied(PermissionException reason) {
        Assert.notNull(reason);
        if (denied == null) {
            denied = reason;
        }
    }

    public void verify() throws PermissionException {
        iterateHandlers();
        if (denied != null) {
            throw denied;
        }
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
