package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UserConnectionLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the UserConnectionLimit of a domain configured with a MaxConcurrentConnectionsServiceDescriptor.
 */
public class LimitServiceFactory extends AbstractServiceFactory implements OkAction {

    public LimitServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, UserConnectionLimit.class);

            MaxConcurrentConnectionsServiceDescriptor descriptor = (MaxConcurrentConnectionsServiceDescriptor) event.getDescriptor();
            event.setService(new UserConnectionLimit(event.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!UserConnectionLimit.class.equals(event.getService().getClass())) {
            return;
        }
        UserConnectionLimit service = (UserConnectionLimit) event.getService();
        event.setDescriptor(new MaxConcurrentConnectionsServiceDescriptor(service.getMaxConnections()));
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(UserConnectionLimit.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxConcurrentConnectionsServiceDescriptor.class, UserConnectionLimit.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxConcurrentConnectionsServiceDescriptor.class.equals(d.getClass());
    }
}
