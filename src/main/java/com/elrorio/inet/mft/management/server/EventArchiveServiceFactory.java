package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DatabaseLogger;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.db.PooledDataSource;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.task.SingleThreadedExecutor;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Log service factory of the database log: creates the {@link DatabaseLogger} of a domain configured with a
 * {@link DBLogServiceDescriptor} (JDBC url, account, pool size, idle connection time) and describes it back.
 */
public class EventArchiveServiceFactory extends LogService {

    private final Map descriptors = new WeakHashMap();

    public EventArchiveServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, DatabaseLogger.class);

            keepConfiguration(request.getDomain(), request.getConfigurations());
            DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) request.getDescriptor();
            boolean active = loadConfiguration(request.getDomain(), defaultLogConfiguration).getVerbose();
            PooledDataSource dataSource = new PooledDataSource(descriptor.getUrl(), descriptor.getUsername(),
                    descriptor.getPassword(), descriptor.getPoolSize(), descriptor.getIdleConnectionTTL());
            DatabaseLogger service = new DatabaseLogger(request.getDomain(), dataSource, active, new SingleThreadedExecutor(true));
            descriptors.put(service, new DBLogServiceDescriptor(descriptor));
            request.setService(service);
        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            request.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) descriptors.get(event.getService());
        if (descriptor == null) {
            return;
        }
        event.setDescriptor(new DBLogServiceDescriptor(descriptor));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, DBLogServiceDescriptor.class, DatabaseLogger.class);
    }

    public synchronized void handle(LogServiceClassLookup lookup) {
        lookup.addServiceClass(DatabaseLogger.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return DBLogServiceDescriptor.class.equals(descriptor.getClass());
    }
}
