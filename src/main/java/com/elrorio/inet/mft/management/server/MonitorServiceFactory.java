package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the DirectoryMonitorService of a domain configured with a DirectoryMonitorServiceDescriptor.
 */
public class MonitorServiceFactory extends AbstractServiceFactory {

    public MonitorServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, DirectoryMonitorService.class);

            DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor) event.getDescriptor();
            event.setService(new DirectoryMonitorService(event.getDomain(), descriptor));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!DirectoryMonitorService.class.equals(event.getService().getClass())) {
            return;
        }
        DirectoryMonitorService service = (DirectoryMonitorService) event.getService();
        event.setDescriptor(new DirectoryMonitorServiceDescriptor(service.getMonitors()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, DirectoryMonitorServiceDescriptor.class, DirectoryMonitorService.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return DirectoryMonitorServiceDescriptor.class.equals(d.getClass());
    }
}
