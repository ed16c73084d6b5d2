/*
 * Builds DBAccessAuthenticationService instances from management descriptors, and turns live
 * services back into descriptors of URL and template. Handlers for creation and descriptor events
 * act only on an exact class match and return silently otherwise. Creation checks permission
 * before casting the descriptor or constructing a service. Denial becomes AccessDeniedResult, and
 * any other Throwable is logged and wrapped in ServerException on the request. Every handler is
 * synchronized on the factory instance.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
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

public class DBAccessAuthenticationServiceFactory
        extends AbstractServiceFactory
        implements ServiceFactoryListener {

    /**
     * Decoded once at class load. It is the log message used when creating a service fails.
     */
    private static final String errorMessage = decode(unmask(""));

    public DBAccessAuthenticationServiceFactory(EventContext context, String workingDirectory, DataFileFactory dataFileFactory) {
        super(context, workingDirectory, dataFileFactory);
        // Events are bound inside the constructor, so the factory is live once construction
        // returns.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        // A non-matching descriptor leaves the request untouched, with no service and no error.
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            // Checked before the cast and construction, so a denied request never reaches the
            // service constructor.
            checkPermission(request, DBAccessAuthenticationService.class);

            DBAccessAuthenticationServiceDescriptor descriptor = (DBAccessAuthenticationServiceDescriptor) request.getDescriptor();
            request.setService(new DBAccessAuthenticationService(request.getDomain(), descriptor.getUrl(), descriptor.getAccountTemplate()));
        } catch (PermissionException e) {
            // A permission failure gets its own result type. The general Throwable clause below
            // also catches errors raised by the service constructor, such as URL validation.
            request.setError(new AccessDeniedResult());
        } catch (Throwable cause) {
            logger.log(Level.WARNING, errorMessage, cause);
            request.setError(new ServerException(cause));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!supports(event.getService())) {
            return;
        }

        // The cast relies on the exact-class check just above.
        DBAccessAuthenticationService service = (DBAccessAuthenticationService) event.getService();

        // The descriptor is rebuilt from the service's current URL and template, so it reflects
        // the live instance.
        DBAccessAuthenticationServiceDescriptor descriptor =
                new DBAccessAuthenticationServiceDescriptor(service.getUrl(), service.getTemplate());

        event.setDescriptor(descriptor);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        // Registers the pairing of descriptor class and service class with the base factory.
        registerDescriptor(event, DBAccessAuthenticationServiceDescriptor.class, DBAccessAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassLookup event) {
        // Adds this factory's service class to the lookup result.
        event.addServiceClass(DBAccessAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the ServiceClassLookup binding after the base bindings.
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality, so descriptor subclasses are not handled here.
        return DBAccessAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // Uses exact class equality, so a subclass of the service is ignored.
        return DBAccessAuthenticationService.class.equals(service.getClass());
    }

    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character value is XORed with the constant. Other lengths pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // The key is chosen by i % 5. Positions 2 and 3 share key 52, so for example i = 7 and i =
        // 8 use the same key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
