package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FindServicesEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

/**
 * Base of the domain service factories: each answers {@link ServiceCreateRequest} for its own kind of
 * service descriptor, tells the descriptor of a running service ({@link DescriptorEvent}) and names the
 * service class of its descriptor on {@link DescriptorRegistrationEvent}.
 */
public abstract class AbstractServiceFactory extends BaseManagerService
        implements ServiceCreateRequest.Handler, DescriptorEvent.Handler, ServiceLookupHandler {

    public static int mode;

    protected AbstractServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context);
        Assert.notNull(dataFileFactory);
    }

    public abstract void handle(ServiceCreateRequest request);

    public abstract void handle(DescriptorEvent event);

    protected abstract boolean supports(ServiceDescriptor descriptor);

    protected void bindEvents() {
        context.bind(ServiceCreateRequest.class, this);
        context.bind(DescriptorEvent.class, this);
        context.bind(DescriptorRegistrationEvent.class, this);
    }

    /**
     * Registers the service in the domain of the request: the licence and the access guards
     * may deny it.
     *
     * @throws PermissionException the registration is denied
     */
    protected void checkPermission(ServiceCreateRequest request, Class serviceClass) throws PermissionException {
        new DescriptorRegistrationEvent(context, request.getDomain(), request.getDescriptor(), serviceClass).dispatch();
    }

    /**
     * Names the service class of a descriptor of the given type.
     */
    protected void registerDescriptor(DescriptorRegistrationEvent event, Class descriptorClass, Class serviceClass) {
        if (descriptorClass.equals(event.getDescriptor().getClass())) {
            event.setServiceClass(serviceClass);
        }
    }

    /**
     * Names the configuration class that this factory's services take.
     */
    protected void registerClass(ConfigurationClassesEvent event, Class configurationClass) {
        event.addConfigurationClass(configurationClass);
    }

    /**
     * Publishes the current descriptor of each service of the given class that runs in the domain,
     * so that the domain's configuration holds its changed state.
     */
    protected void saveService(Domain domain, Class serviceClass) {
        for (Service service : new FindServicesEvent(domain).dispatch().getServices()) {
            if (!serviceClass.isInstance(service)) {
                continue;
            }
            ServiceDescriptor descriptor = new DescriptorEvent(context, domain, service).dispatch().getDescriptor();
            new ServiceDescriptorEvent(domain, descriptor).fire();
        }
    }

    protected static void sendDomainNotFound(ConnectionContext connection, long requestId) {
        sendGenericError(connection, requestId);
    }
}
