package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

/**
 * Lets a domain hold one service of each transport kind (TransportServiceClassLookup); the
 * restriction beside {@link AccessGuard}, {@link ServiceAccessGuard} and {@link ResourceGuard}.
 */
public class RuntimeFlags implements ServiceLookupHandler {

    private final EventContext context;

    public RuntimeFlags(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(DescriptorRegistrationEvent.class, this);
    }

    // Denies the request when a transport service of the same class is already present.
    public void handle(DescriptorRegistrationEvent event) {
        Class[] transportClasses = new TransportServiceClassLookup(context).lookup().getClasses();
        if (Algorithms.find(transportClasses, new Equals(event.getServiceClass())) == null) return;

        if (event.findService(event.getServiceClass()) != null) {
            event.setDenied(new PermissionException(event.getName()));
        }
    }
}
