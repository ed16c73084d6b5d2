package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UploadQuotaHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the UploadQuotaHandler of a domain configured with a MaxUploadsServiceDescriptor.
 */
public class ListenerServiceFactory extends AbstractServiceFactory implements OkAction {

    public ListenerServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, UploadQuotaHandler.class);

            MaxUploadsServiceDescriptor descriptor = (MaxUploadsServiceDescriptor) event.getDescriptor();
            event.setService(new UploadQuotaHandler(event.getDomain(), descriptor.getValue(), descriptor.getResetPeriod(), descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!UploadQuotaHandler.class.equals(event.getService().getClass())) {
            return;
        }
        UploadQuotaHandler service = (UploadQuotaHandler) event.getService();
        event.setDescriptor(new MaxUploadsServiceDescriptor(service.getQuotaValue(), service.getResetPeriod(), service.getTransferredBytes(), service.getNextResetTime()));
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(UploadQuotaHandler.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxUploadsServiceDescriptor.class, UploadQuotaHandler.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxUploadsServiceDescriptor.class.equals(d.getClass());
    }
}
