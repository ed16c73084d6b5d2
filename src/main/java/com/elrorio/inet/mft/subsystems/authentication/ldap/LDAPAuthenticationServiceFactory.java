/*
 * Builds LDAPAuthenticationService instances from LDAP service descriptors and turns such services
 * back into descriptors, in answer to management server events. A create request is ignored unless
 * its descriptor is exactly the LDAP descriptor class. It then passes a permission check, and
 * construction errors are either mapped to an access-denied result or logged and wrapped in a
 * ServerException. Descriptor events reverse the mapping, and the constructor binds the factory's
 * events. Every handler is synchronized on the factory.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.ServiceClassLookup;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceFactoryListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class LDAPAuthenticationServiceFactory extends AbstractServiceFactory implements ServiceFactoryListener {

    /**
     * Warning text logged when a service cannot be created.
     */
    private static final String logMessage = decode("".toCharArray());

    public LDAPAuthenticationServiceFactory(EventContext eventContext, String tmpDir, DataFileFactory dataFileFactory) {
        super(eventContext, tmpDir, dataFileFactory);
        bindEvents();
    }

    /**
     * Catching Throwable also catches the constructor's argument checks, so a bad descriptor sets
     * an error on the request instead of escaping to the caller. A permission failure is reported
     * separately as AccessDeniedResult.
     */
    public synchronized void handle(ServiceCreateRequest req) {
        if (!supports(req.getDescriptor())) {
            return;
        }
        try {
            checkPermission(req, LDAPAuthenticationService.class);
            LDAPAuthenticationServiceDescriptor descriptor = (LDAPAuthenticationServiceDescriptor) req.getDescriptor();
            // The arguments must follow the service constructor's order; the descriptor's filter
            // becomes the service's filterPattern.
            req.setService(new LDAPAuthenticationService(
                    req.getDomain(),
                    descriptor.getHost(),
                    descriptor.getPort(),
                    descriptor.getUseSsl(),
                    descriptor.getUserDN(),
                    descriptor.getSearchUserDN(),
                    descriptor.getPassword(),
                    descriptor.getBaseDN(),
                    descriptor.getFilter(),
                    descriptor.getAccountTemplate(),
                    descriptor.getHasher()
            ));
        }
        catch (PermissionException exc) {
            req.setError(new AccessDeniedResult());
        }
        catch (Throwable thr) {
            logger.log(Level.WARNING, logMessage, thr);
            req.setError(new ServerException(thr));
        }
    }

    public synchronized void handle(DescriptorEvent evt) {
        if (!supports(evt.getService())) {
            return;
        }
        LDAPAuthenticationService service = (LDAPAuthenticationService) evt.getService();
        // The descriptor constructor takes useSsl last and the hasher as its class name, or null
        // when there is no hasher, unlike the order used by the service constructor.
        evt.setDescriptor(new LDAPAuthenticationServiceDescriptor(
                service.getHost(),
                service.getPort(),
                service.getUserDN(),
                service.getSearchUserDN(),
                service.getPassword(),
                service.getBaseDN(),
                service.getFilterPattern(),
                service.getTemplate(),
                service.getHasher() != null ? service.getHasher().getClass().getName() : null,
                service.isUseSsl())
        );
    }

    public synchronized void handle(DescriptorRegistrationEvent evt) {
        // Registers the LDAP descriptor class against the service class through the superclass
        // helper.
        registerDescriptor(evt, LDAPAuthenticationServiceDescriptor.class, LDAPAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassLookup lookup) {
        lookup.addServiceClass(LDAPAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // ServiceClassLookup is bound in addition to the superclass's bindings, so lookups receive
        // the LDAP service class.
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality, so descriptor subclasses are not handled by this factory.
        return LDAPAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return LDAPAuthenticationService.class.equals(service.getClass());
    }

    /**
     * The same in-place XOR as the service's decode, with a different key for each index modulo 5.
     */
    private static String decode(char[] data) {
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 10);
        }
        for (int i = 0; i < data.length; i++) {
            switch (i % 5) {
                case 0:
                    data[i] = (char) (data[i] ^ 124);
                    break;
                case 1:
                    data[i] = (char) (data[i] ^ 34);
                    break;
                case 2:
                    data[i] = (char) (data[i] ^ 98);
                    break;
                case 3:
                    data[i] = (char) (data[i] ^ 115);
                    break;
                default:
                    data[i] = (char) (data[i] ^ 10);
            }
        }
        return new String(data).intern();
    }

}
