package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

/**
 * Lets a domain hold one log service at a time, as {@link AccessGuard} does for the authentication
 * services and {@link ServiceAccessGuard} for the data stores.
 */
public class ResourceGuard implements ServiceLookupHandler {

    private final EventContext context;

    public ResourceGuard(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(DescriptorRegistrationEvent.class, this);
    }

    // Denies the request when one of the log service classes is already present.
    public void handle(DescriptorRegistrationEvent event) {
        Class[] logClasses = new LogServiceClassLookup(context).lookup().getClasses();
        if (Algorithms.find(logClasses, new Equals(event.getServiceClass())) == null) return;

        for (Class logClass : logClasses) {
            if (event.findService(logClass) != null) {
                event.setDenied(new PermissionException(event.getName()));
            }
        }
    }
}
