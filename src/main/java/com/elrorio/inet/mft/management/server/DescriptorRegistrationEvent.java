package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FindServicesEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Fired before a service is added to a domain. The factories name the service class of the
 * descriptor; the licence and the access guards may deny the registration.
 */
public class DescriptorRegistrationEvent extends AbstractEvent {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private Class serviceClass;
    private PermissionException denied;

    public DescriptorRegistrationEvent(EventContext context, Domain domain, ServiceDescriptor descriptor, Class serviceClass) {
        super(context);
        Assert.notNull(domain);
        Assert.notNull(descriptor);
        this.domain = domain;
        this.descriptor = descriptor;
        this.serviceClass = serviceClass;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return domain.getName();
    }

    public Class getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(Class serviceClass) {
        Assert.notNull(serviceClass);
        this.serviceClass = serviceClass;
    }

    /**
     * Retrieves the services of the given class that the domain runs already.
     */
    public Service[] getServices(Class type) {
        List<Service> found = new ArrayList<Service>();
        for (Service service : new FindServicesEvent(domain).dispatch().getServices()) {
            if (type.isInstance(service)) {
                found.add(service);
            }
        }
        return found.toArray(new Service[found.size()]);
    }

    public Service findService(Class type) {
        Service[] services = getServices(type);
        return services.length > 0 ? services[0] : null;
    }

    public void setDenied(PermissionException reason) {
        Assert.notNull(reason);
        if (denied == null) {
            denied = reason;
        }
    }

    public DescriptorRegistrationEvent dispatch() throws PermissionException {
        iterateHandlers();
        if (denied != null) {
            throw denied;
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceLookupHandler) handler).handle(this);
    }
}
