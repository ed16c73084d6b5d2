/*
 * Creates and describes database-backed DatabaseStore services for the service factory. A creation
 * request with a DBStoreServiceDescriptor builds a PooledDatabase from the descriptor fields and
 * wraps it in a DatabaseStore. A descriptor event rebuilds a descriptor from a running store's
 * pool settings. A registration event denies a descriptor that matches an existing store's
 * settings. The three handlers and the class lookup are synchronized on the instance, and the
 * constructor binds the lookup handler on top of the parent's bindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DBStoreService extends AbstractServiceFactory implements ManagerClassLookupHandler {

    /**
     * Index 0 is the warning logged when creation fails, and index 1 is the text placed between
     * the service and its domain in the denial message; both are built once at class load by the
     * two XOR helpers.
     */
    private static final String[] encodedStrings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Binding happens in the constructor, so the instance receives lookups as soon as it is built.
     */
    public DBStoreService(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
        bindEvents();
    }

    /**
     * Ignores any descriptor whose exact class is not DBStoreServiceDescriptor, leaving the
     * request for other factories; otherwise the request ends with either a service or an error.
     */
    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            // The permission check comes before any pool is built, so a denied caller gets
            // AccessDeniedResult and no database connection is opened.
            checkPermission(request, com.elrorio.inet.mft.datastore.DatabaseStore.class);
            DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) request.getDescriptor();
            PooledDatabase pooledDatabase = new PooledDatabase(
                    descriptor.getUrl(), descriptor.getUsername(),
                    descriptor.getPassword(),
                    descriptor.getPoolSize(),
                    descriptor.getIdleConnectionTTL()
            );
            request.setService(new com.elrorio.inet.mft.datastore.DatabaseStore(request.getDomain(), pooledDatabase));

        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            // Any other failure, including pool construction errors, is logged and returned as a
            // ServerException instead of being thrown to the caller.
            logger.log(Level.WARNING, encodedStrings[0], e);
            request.setError(new ServerException(e));
        }
    }

    /**
     * Only acts on services whose exact class is DatabaseStore, and it reports the pool's current
     * settings as a new descriptor.
     */
    public synchronized void handle(DescriptorEvent event) {
        if (!isDatastoreService(event.getService())) {
            return;
        }

        // The cast assumes every DatabaseStore holds a PooledDatabase, which is what the create
        // handler gives it.
        PooledDatabase db = (PooledDatabase) ((com.elrorio.inet.mft.datastore.DatabaseStore) event.getService()).getDatabase();

        event.setDescriptor(
                new DBStoreServiceDescriptor(
                        db.getUrl(),
                        db.getUsername(),
                        db.getPassword(),
                        db.getPoolSize(),
                        db.getIdleConnectionTTL()
                ));
    }

    /**
     * Compares the incoming descriptor with one rebuilt from each registered DatabaseStore; a
     * store with equal settings makes the event denied and names that store and its domain.
     */
    public synchronized void handle(DescriptorRegistrationEvent event) {
        int flag = AbstractServiceFactory.mode;
        if (!supports(event.getDescriptor())) {
            return;
        }
        DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) event.getDescriptor();

        for (Service item : event.getServices(com.elrorio.inet.mft.datastore.DatabaseStore.class)) {
            com.elrorio.inet.mft.datastore.DatabaseStore service = (com.elrorio.inet.mft.datastore.DatabaseStore) item;
            PooledDatabase pooledDatabase = (PooledDatabase) service.getDatabase();

            DBStoreServiceDescriptor serviceDescriptor = new DBStoreServiceDescriptor(
                    pooledDatabase.getUrl(),
                    pooledDatabase.getUsername(),
                    pooledDatabase.getPassword(),
                    pooledDatabase.getPoolSize(),
                    pooledDatabase.getIdleConnectionTTL()
            );

            if (descriptor.equals(serviceDescriptor)) {
                event.setDenied(new PermissionException((new StringBuilder()).append(service).append(encodedStrings[1]).append(service.getDomain()).toString()));
            }

            // When the shared mode value is non-zero, only the first registered store is compared.
            if (flag != 0) {
                break;
            }
        }

    }

    /**
     * Reports DatabaseStore as a service class this factory manages.
     */
    public synchronized void lookupServiceClass(ManagerClassLookup lookup) {
        lookup.addServiceClass(com.elrorio.inet.mft.datastore.DatabaseStore.class);
    }


    protected void bindEvents() {
        super.bindEvents();
        context.bind(ManagerClassLookup.class, this);
    }

    /**
     * An exact class match, so subclasses of DBStoreServiceDescriptor are not supported.
     */
    protected boolean supports(ServiceDescriptor descriptor) {
        return DBStoreServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isDatastoreService(Service service) {
        return com.elrorio.inet.mft.datastore.DatabaseStore.class.equals(service.getClass());
    }


    /**
     * XORs each character with one of five fixed keys, chosen by its index mod 5, and interns the
     * result.
     */
    private static String fromXorChars(char[] chars) {
        int n = 0;
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            switch (i % 5) {
                case 0:
                    n = 79;
                    break;
                case 1:
                    n = 72;
                    break;
                case 2:
                    n = 96;
                    break;
                case 3:
                    n = 123;
                    break;
                default:
                    n = 63;
                    break;
            }
            chars[i] ^= n;
        }
        return new String(chars).intern();
    }

    /**
     * Changes only a one-character input, with a single XOR; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String clear) {
        char[] charValues = clear.toCharArray();
        if (charValues.length == 1) {
            charValues[0] ^= 63;
        }
        return charValues;
    }
}
