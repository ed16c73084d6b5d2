package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuotaRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the DownloadQuotaRule of a domain configured with a MaxDownloadsServiceDescriptor.
 */
public class JobServiceFactory extends AbstractServiceFactory implements OkAction {

    public JobServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, DownloadQuotaRule.class);

            MaxDownloadsServiceDescriptor descriptor = (MaxDownloadsServiceDescriptor) event.getDescriptor();
            event.setService(new DownloadQuotaRule(event.getDomain(), descriptor.getValue(), descriptor.getResetPeriod(), descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!DownloadQuotaRule.class.equals(event.getService().getClass())) {
            return;
        }
        DownloadQuotaRule service = (DownloadQuotaRule) event.getService();
        event.setDescriptor(new MaxDownloadsServiceDescriptor(service.getQuotaValue(), service.getResetPeriod(), service.getTransferredBytes(), service.getNextResetTime()));
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(DownloadQuotaRule.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxDownloadsServiceDescriptor.class, DownloadQuotaRule.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxDownloadsServiceDescriptor.class.equals(d.getClass());
    }
}
