package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FindServicesEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Base of the domain service factories: each answers {@link ServiceCreateRequest} for its own kind of
 * service descriptor, tells the descriptor of a running service ({@link DescriptorEvent}) and names the
 * service class of its descriptor on {@link DescriptorRegistrationEvent}.
 * <p>
 * It also keeps the descriptors of its kind that each domain was given, in a data file named after the
 * factory in the domain's directory ({@link ServiceFileEvent}): stored when a service of the kind starts in
 * the domain ({@link ServiceStartRequest}, unless denied) or its descriptor changes ({@link ServiceDescriptorEvent}),
 * dropped when the service is removed ({@link RequestEvent}), and given back when the domain is loaded
 * ({@link DescriptorCollectionEvent}). A started service joins the stored ones (the domain's old services of
 * the kind were dropped before it starts, and a domain may hold several FTP or SFTP services); a changed
 * descriptor replaces the one of its class. Beside them the file keeps the domain's configurations of the classes the
 * factory names ({@link ConfigurationClassesEvent}), taken from {@link ConfigurationUpdateEvent} while the
 * domain has a service of the kind and given back on {@link ConfigurationCollectionEvent}.
 */
public abstract class AbstractServiceFactory extends BaseManagerService
        implements ServiceCreateRequest.Handler, DescriptorEvent.Handler, ServiceLookupHandler {

    public static int mode;

    private final String name;
    private final DataFileFactory dataFileFactory;
    private final DescriptorFiles descriptorFiles = new DescriptorFiles();

    protected AbstractServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context);
        Assert.notNull(dataFileFactory);
        this.name = name;
        this.dataFileFactory = dataFileFactory;
    }

    public abstract void handle(ServiceCreateRequest request);

    public abstract void handle(DescriptorEvent event);

    protected abstract boolean supports(ServiceDescriptor descriptor);

    protected void bindEvents() {
        context.bind(ServiceCreateRequest.class, this);
        context.bind(DescriptorEvent.class, this);
        context.bind(DescriptorRegistrationEvent.class, this);
        context.bind(ServiceEvent.class, descriptorFiles);
        context.bind(DescriptorCollectionEvent.class, descriptorFiles);
        context.bind(ServiceStartRequest.class, descriptorFiles);
        context.bind(RequestEvent.class, descriptorFiles);
        context.bind(ConfigurationUpdateEvent.class, descriptorFiles);
        context.bind(ConfigurationCollectionEvent.class, descriptorFiles);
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

    /**
     * The configuration classes this factory's services take (those it names on {@link ConfigurationClassesEvent}).
     */
    private Class[] getConfigurationClasses() {
        ConfigurationClassesEvent event = new ConfigurationClassesEvent(context);
        if (this instanceof ConfigurationClassesEvent.Handler) {
            ((ConfigurationClassesEvent.Handler) this).handle(event);
        }
        return event.getConfigurationClasses();
    }

    /**
     * Keeps the stored descriptors of this factory's kind and the configurations of its services, one data file
     * per domain.
     */
    private final class DescriptorFiles implements ManagedTemplate, ServiceEventHandler, ServiceEventListener,
            RequestEventHandler, ServiceDescriptorEventHandler, ConfigurationUpdateEvent.Handler,
            ConfigurationCollectionEvent.Handler {

        public void handle(ServiceEvent event) {
            event.getDescriptor().bind(ServiceDescriptorEvent.class, this);
        }

        public synchronized void handle(DescriptorCollectionEvent event) {
            try {
                for (Object item : read(event.getDomainContext())) {
                    if (item instanceof ServiceDescriptor && supports((ServiceDescriptor) item)) {
                        event.addDescriptor((ServiceDescriptor) item);
                    }
                }
            } catch (Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        public synchronized void handle(ConfigurationCollectionEvent event) {
            try {
                for (Object item : read(event.getDomain())) {
                    if (item instanceof Configuration) {
                        event.addConfiguration((Configuration) item);
                    }
                }
            } catch (Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        public void handleServiceEvent(ServiceStartRequest request) {
            if (!request.isDenied()) {
                add(request.getDomain(), request.getDescriptor());
            }
        }

        public void handle(ServiceDescriptorEvent event) {
            store((Domain) event.getContext(), event.getServiceDescriptor());
        }

        /**
         * Keeps the configurations of this factory's classes for a domain that has a service of its kind.
         */
        public synchronized void handle(ConfigurationUpdateEvent event) {
            try {
                List<Object> items = CollectionTools.list(read(event.getDomain()));
                if (!containsDescriptor(items)) {
                    return;
                }
                Class[] classes = getConfigurationClasses();
                boolean changed = false;
                for (Configuration configuration : event.getConfigurations()) {
                    if (configuration != null && Arrays.asList(classes).contains(configuration.getClass())) {
                        items = withoutClass(items, configuration.getClass());
                        items.add(configuration);
                        changed = true;
                    }
                }
                if (changed) {
                    write(event.getDomain(), items);
                }
            } catch (Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        /**
         * Drops the descriptor of a removed service; with the last descriptor go the configurations.
         */
        public synchronized void handle(RequestEvent event) {
            ServiceDescriptor removed = event.getDescriptor();
            if (!supports(removed)) {
                return;
            }
            try {
                List<Object> items = withoutClass(CollectionTools.list(read(event.getDomain())), removed.getClass());
                if (!containsDescriptor(items)) {
                    items.clear();
                }
                write(event.getDomain(), items);
            } catch (Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        private synchronized void add(Domain domain, ServiceDescriptor descriptor) {
            if (!supports(descriptor)) {
                return;
            }
            try {
                List<Object> items = CollectionTools.list(read(domain));
                items.remove(descriptor);
                items.add(descriptor);
                write(domain, items);
            } catch (Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        private synchronized void store(Domain domain, ServiceDescriptor descriptor) {
            if (!supports(descriptor)) {
                return;
            }
            try {
                List<Object> items = withoutClass(CollectionTools.list(read(domain)), descriptor.getClass());
                items.add(descriptor);
                write(domain, items);
            } catch (Throwable e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        private boolean containsDescriptor(List<Object> items) {
            for (Object item : items) {
                if (item instanceof ServiceDescriptor) {
                    return true;
                }
            }
            return false;
        }

        private Object[] read(Domain domain) throws Exception {
            DataFile file = file(domain);
            if (!file.readAllowed()) {
                return new Object[0];
            }
            Object[] items = (Object[]) file.read();
            return items != null ? items : new Object[0];
        }

        private void write(Domain domain, List<Object> items) throws Exception {
            file(domain).write(items.toArray());
        }

        private DataFile file(Domain domain) throws Exception {
            File directory = new ServiceFileEvent(context, domain).dispatch().getFile();
            return dataFileFactory.create(new File(directory, name).getPath());
        }

        private List<Object> withoutClass(List<Object> items, Class itemClass) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : items) {
                if (!itemClass.equals(item.getClass())) {
                    list.add(item);
                }
            }
            return list;
        }
    }
}
