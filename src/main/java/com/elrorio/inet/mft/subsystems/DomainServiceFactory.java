package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.LogEventHandler;
import com.elrorio.inet.mft.ScheduleEventHandler;
import com.elrorio.inet.mft.ServiceNotification;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FindServicesEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.ManagedTemplate;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Base of the factories that create a domain service from its descriptor with {@link #create}.
 * The factory starts each service it creates in its domain and keeps the descriptor it was created
 * from, which it answers on {@link DescriptorEvent}; it answers for the service in its domain on
 * {@link FindServicesEvent}. A service whose descriptor leaves its domain
 * ({@link ServiceNotification}) is stopped; one added to a running domain ({@link ServiceRequest}) is running already.
 */
public abstract class DomainServiceFactory extends AbstractServiceFactory {

    protected final String serviceName;
    private final Map<Service, ServiceDescriptor> descriptors = new WeakHashMap<Service, ServiceDescriptor>();
    private final Map<Service, EventContext> domains = new WeakHashMap<Service, EventContext>();
    private final DomainServices domainServices = new DomainServices();

    protected DomainServiceFactory(EventContext context, String serviceName, String domainsDirectory, String name,
                                   DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        this.serviceName = serviceName;
    }

    /**
     * Creates the service that the descriptor describes.
     *
     * @param context the domain of the service
     * @param descriptor a descriptor this factory supports
     * @param configuration the domain's configuration of the service, or null
     */
    public abstract Service create(EventContext context, ServiceDescriptor descriptor, Configuration configuration)
            throws ServiceFactory$CreationException;

    protected abstract boolean supported(ServiceDescriptor descriptor);

    protected boolean supports(ServiceDescriptor descriptor) {
        return supported(descriptor);
    }

    protected void attach() {
        bindEvents();
        context.bind(ServiceEvent.class, domainServices);
    }

    public synchronized void handle(ServiceCreateRequest request) {
        if (!supported(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, null);
            Configuration[] configurations = request.getConfigurations();
            Service service = create(request.getDomain(), request.getDescriptor(),
                    configurations.length > 0 ? configurations[0] : null);
            service.start(request.getDomain());
            descriptors.put(service, request.getDescriptor());
            domains.put(service, request.getDomain());
            request.setService(service);
        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable t) {
            logger.log(Level.WARNING, serviceName, t);
            request.setError(new ServerException(t));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        ServiceDescriptor descriptor = descriptors.get(event.getService());
        if (descriptor != null) {
            event.setDescriptor(descriptor);
        }
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
    }

    private final class DomainServices implements ManagedTemplate, LogEventHandler, ScheduleEventHandler,
            FindServicesEvent.Handler {

        public void handle(ServiceEvent event) {
            Domain domain = event.getDescriptor();
            domain.bind(ServiceNotification.class, this);
            domain.bind(ServiceRequest.class, this);
            domain.bind(FindServicesEvent.class, this);
        }

        public void handle(FindServicesEvent request) {
            synchronized (DomainServiceFactory.this) {
                for (Map.Entry<Service, EventContext> entry : domains.entrySet()) {
                    if (entry.getValue() == request.getContext()) {
                        request.addService(entry.getKey());
                    }
                }
            }
        }

        public void handle(ServiceNotification notification) {
            synchronized (DomainServiceFactory.this) {
                for (Iterator<Map.Entry<Service, ServiceDescriptor>> i = descriptors.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry<Service, ServiceDescriptor> entry = i.next();
                    if (entry.getValue().equals(notification.getDescriptor())
                            && domains.get(entry.getKey()) == notification.getContext()) {
                        entry.getKey().stop();
                        domains.remove(entry.getKey());
                        i.remove();
                    }
                }
            }
        }

        public void handle(ServiceRequest request) {
            if (supported(request.getDescriptor())) {
                request.setHandled();
            }
        }
    }
}
