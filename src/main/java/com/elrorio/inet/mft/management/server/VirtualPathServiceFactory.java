package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuotaRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the TransferQuotaRule of a domain configured with a MaxTransfersServiceDescriptor.
 */
public class VirtualPathServiceFactory extends AbstractServiceFactory implements OkAction {

    public VirtualPathServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, TransferQuotaRule.class);

            MaxTransfersServiceDescriptor descriptor = (MaxTransfersServiceDescriptor) event.getDescriptor();
            event.setService(new TransferQuotaRule(event.getDomain(), descriptor.getValue(), descriptor.getResetPeriod(), descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!TransferQuotaRule.class.equals(event.getService().getClass())) {
            return;
        }
        TransferQuotaRule service = (TransferQuotaRule) event.getService();
        event.setDescriptor(new MaxTransfersServiceDescriptor(service.getQuotaValue(), service.getResetPeriod(), service.getTransferredBytes(), service.getNextResetTime()));
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(TransferQuotaRule.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxTransfersServiceDescriptor.class, TransferQuotaRule.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxTransfersServiceDescriptor.class.equals(d.getClass());
    }
}
