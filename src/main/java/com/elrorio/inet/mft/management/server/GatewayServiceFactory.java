package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRuleManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the IPAccessRuleManager of a domain configured with a IPAccessServiceDescriptor.
 */
public class GatewayServiceFactory extends AbstractServiceFactory {

    public GatewayServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, IPAccessRuleManager.class);

            IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor) event.getDescriptor();
            event.setService(new IPAccessRuleManager(event.getDomain(), descriptor.getRules()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!IPAccessRuleManager.class.equals(event.getService().getClass())) {
            return;
        }
        IPAccessRuleManager service = (IPAccessRuleManager) event.getService();
        event.setDescriptor(new IPAccessServiceDescriptor(service.getRules()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, IPAccessServiceDescriptor.class, IPAccessRuleManager.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return IPAccessServiceDescriptor.class.equals(d.getClass());
    }
}
