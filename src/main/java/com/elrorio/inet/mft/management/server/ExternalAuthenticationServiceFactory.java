package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.AccountEnableHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the AccountEnableHandler (the largest file a session may upload) of a
 * domain configured with a MaxFileUploadSizeServiceDescriptor. Like the name, the
 * server's flag is not read: the service has no setting it could switch.
 */
public class ExternalAuthenticationServiceFactory extends AbstractServiceFactory implements OkAction {

    public ExternalAuthenticationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory, boolean enabled) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, AccountEnableHandler.class);

            MaxFileUploadSizeServiceDescriptor descriptor = (MaxFileUploadSizeServiceDescriptor) event.getDescriptor();
            event.setService(new AccountEnableHandler(event.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!AccountEnableHandler.class.equals(event.getService().getClass())) {
            return;
        }
        AccountEnableHandler service = (AccountEnableHandler) event.getService();
        event.setDescriptor(new MaxFileUploadSizeServiceDescriptor(service.getAccountId()));
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(AccountEnableHandler.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxFileUploadSizeServiceDescriptor.class, AccountEnableHandler.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxFileUploadSizeServiceDescriptor.class.equals(d.getClass());
    }
}
