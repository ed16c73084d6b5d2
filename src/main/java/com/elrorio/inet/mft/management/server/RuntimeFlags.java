package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

/**
 * Lets a domain hold one web client and one WebDAV service among its transport services
 * (TransportServiceClassLookup); FTP and SFTP services may be several, on different addresses, as the
 * management client adds them. The restriction beside {@link AccessGuard}, {@link ServiceAccessGuard}
 * and {@link ResourceGuard}.
 */
public class RuntimeFlags implements ServiceLookupHandler {

    private final EventContext context;

    public RuntimeFlags(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(DescriptorRegistrationEvent.class, this);
    }

    private static final Class[] singleClasses = {HttpService.class, WebDavService.class};

    // Denies the request when a web transport service of the same class is already present.
    public void handle(DescriptorRegistrationEvent event) {
        Class[] transportClasses = new TransportServiceClassLookup(context).lookup().getClasses();
        if (Algorithms.find(transportClasses, new Equals(event.getServiceClass())) == null) return;
        if (Algorithms.find(singleClasses, new Equals(event.getServiceClass())) == null) return;

        if (event.findService(event.getServiceClass()) != null) {
            event.setDenied(new PermissionException(event.getName()));
        }
    }
}
