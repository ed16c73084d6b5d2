package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.AccountDisableHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the AccountDisableHandler (the largest file a session may download) of a
 * domain configured with a MaxFileDownloadSizeServiceDescriptor.
 */
public class DelegatedAuthenticationServiceFactory extends AbstractServiceFactory implements OkAction {

    public DelegatedAuthenticationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, AccountDisableHandler.class);

            MaxFileDownloadSizeServiceDescriptor descriptor = (MaxFileDownloadSizeServiceDescriptor) event.getDescriptor();
            event.setService(new AccountDisableHandler(event.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!AccountDisableHandler.class.equals(event.getService().getClass())) {
            return;
        }
        AccountDisableHandler service = (AccountDisableHandler) event.getService();
        event.setDescriptor(new MaxFileDownloadSizeServiceDescriptor(service.getAccountId()));
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(AccountDisableHandler.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxFileDownloadSizeServiceDescriptor.class, AccountDisableHandler.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxFileDownloadSizeServiceDescriptor.class.equals(d.getClass());
    }
}
