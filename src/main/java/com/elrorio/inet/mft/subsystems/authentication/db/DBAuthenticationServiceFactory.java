/*
 * Creates, describes and registers DBAuthenticationService instances in answer to management
 * events. A ServiceCreateRequest whose descriptor is exactly a DBAuthenticationServiceDescriptor
 * is permission-checked and turned into a new service built from the descriptor's fields. A
 * DescriptorEvent for such a service goes the other way and rebuilds a descriptor from the
 * service's getters. Every handler is synchronized, so the factory processes one event at a time.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServiceClassLookup;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceFactoryListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DBAuthenticationServiceFactory extends AbstractServiceFactory implements ServiceFactoryListener {

    /**
     * Warning text logged when service creation fails.
     */
    private static final String logMessage = xorDecode(toXorChars(""));

    /**
     * bindEvents runs last, after the base factory is fully built.
     */
    public DBAuthenticationServiceFactory(EventContext context, String name, DataFileFactory fileFactory) {
        super(context, name, fileFactory);
        bindEvents();
    }

    /**
     * Requests for other descriptor types are ignored and left for other handlers. The permission
     * check comes before the cast and the construction. A PermissionException becomes an
     * AccessDeniedResult. Any other Throwable, including anything the service constructor throws,
     * is logged at WARNING and stored as a ServerException, so nothing propagates to the caller.
     */
    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor()))
            return;

        try {
            checkPermission(request, DBAuthenticationService.class);
            DBAuthenticationServiceDescriptor descriptor = (DBAuthenticationServiceDescriptor) request.getDescriptor();
            request.setService(new DBAuthenticationService(request.getDomain(),
                    descriptor.getUrl(),
                    descriptor.getUsername(),
                    descriptor.getPassword(),
                    descriptor.getSql(),
                    descriptor.getStatementType(),
                    descriptor.getAccountTemplate(),
                    descriptor.getHasher()));
        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            request.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!supports(event.getService()))
            return;

        DBAuthenticationService service = (DBAuthenticationService) event.getService();
        // The hasher is recorded only by its class name, or as null when none is set. The
        // descriptor takes the template before the hasher name and statement type, an order that
        // differs from the service constructor's.
        event.setDescriptor(
                new DBAuthenticationServiceDescriptor(
                        service.getUri(),
                        service.getUsername(),
                        service.getPassword(),
                        service.getSqlPattern(),
                        service.getTemplate(),
                        service.getHasher() != null ? service.getHasher().getClass().getName() : null,
                        service.getStatementType()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        // Registers the pairing of the descriptor class with the service class.
        registerDescriptor(event, DBAuthenticationServiceDescriptor.class, DBAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassLookup lookup) {
        lookup.addServiceClass(DBAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        // Besides the base bindings, binds ServiceClassLookup so this factory can report the
        // service class it builds.
        super.bindEvents();
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares classes exactly, so a subclass of the descriptor is not supported.
        return DBAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // Uses the same exact-class rule for services, so a DescriptorEvent for a subclass is
        // ignored.
        return DBAuthenticationService.class.equals(service.getClass());
    }

    // Decoding of the encoded string constants: single chars get an extra XOR first
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // A one-character array is XORed with 0x26 first; longer ones are left to xorDecode alone.
        if (data.length == 1)
            data[0] ^= 0x26;
        return data;
    }

    /**
     * Each char is XORed with the key at index i mod 5, and the result is interned.
     */
    private static String xorDecode(char[] data) {
        final int[] keys = {0x66, 0x3e, 0x61, 0x15, 0x26};
        int len = data.length;
        for (int i = 0; i < len; i++) {
            data[i] ^= keys[i % keys.length];
        }
        return new String(data).intern();
    }


}
