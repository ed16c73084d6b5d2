package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.datastore.AccountGroupStore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Domain service factory: creates the AccountGroupStore of a domain configured with a FileStoreServiceDescriptor.
 */
public class FolderServiceFactory extends AbstractServiceFactory implements ManagerClassLookupHandler {

    public FolderServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ManagerClassLookup.class, this);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, AccountGroupStore.class);

            FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor) event.getDescriptor();
            event.setService(new AccountGroupStore(event.getDomain(), descriptor));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!AccountGroupStore.class.equals(event.getService().getClass())) {
            return;
        }
        AccountGroupStore service = (AccountGroupStore) event.getService();
        event.setDescriptor(new FileStoreServiceDescriptor(service.getDirectoryPath()));
    }

    public void lookupServiceClass(ManagerClassLookup lookup) {
        lookup.addServiceClass(AccountGroupStore.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, FileStoreServiceDescriptor.class, AccountGroupStore.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return FileStoreServiceDescriptor.class.equals(d.getClass());
    }
}
