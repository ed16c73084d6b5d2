package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IntValueSender;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the IntValueSender of a domain configured with a MaxSessionUploadsServiceDescriptor.
 */
public class NotificationServiceFactory extends AbstractServiceFactory implements OkAction {

    public NotificationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, IntValueSender.class);

            MaxSessionUploadsServiceDescriptor descriptor = (MaxSessionUploadsServiceDescriptor) event.getDescriptor();
            event.setService(new IntValueSender(event.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!IntValueSender.class.equals(event.getService().getClass())) {
            return;
        }
        IntValueSender service = (IntValueSender) event.getService();
        event.setDescriptor(new MaxSessionUploadsServiceDescriptor(service.getCount()));
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(IntValueSender.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxSessionUploadsServiceDescriptor.class, IntValueSender.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxSessionUploadsServiceDescriptor.class.equals(d.getClass());
    }
}
