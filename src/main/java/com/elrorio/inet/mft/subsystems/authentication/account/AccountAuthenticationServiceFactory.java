/*
 * Creates AccountAuthenticationService instances in answer to management events and reports which
 * descriptor and class belong to that service. A ServiceCreateRequest with a supported descriptor
 * gets a new service for its domain after a permission check, or an error result. A
 * DescriptorEvent maps an existing service back to a new descriptor. Registration and class-lookup
 * events advertise the descriptor and service classes. All handlers are synchronized on the
 * factory, and the constructor binds events at once.
 */
package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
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

public class AccountAuthenticationServiceFactory extends AbstractServiceFactory
        implements ServiceFactoryListener {

    /**
     * Written by AccountAuthenticationService.authenticate, which flips it while
     * AbstractEvent.counter is nonzero. Read by its handle method, which then raises that counter
     * when the flag is set.
     */
    public static boolean toggled;

    public AccountAuthenticationServiceFactory(EventContext context,
                                               String sessionId,
                                               DataFileFactory dataFileFactory) {
        super(context, sessionId, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        // Descriptors of any other type leave the event untouched.
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            // The permission check runs before construction, so a denied request never creates a
            // service, whose constructor would attach it to the domain. Denial sets
            // AccessDeniedResult; any other throwable is logged and wrapped in ServerException.
            checkPermission(event, AccountAuthenticationService.class);
            event.setService(new AccountAuthenticationService(event.getDomain()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (supports(event.getService())) {
            // Exact class match through supports(Service), so subclasses of the service get no
            // descriptor here.
            event.setDescriptor(new AccountAuthenticationServiceDescriptor());
        }
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        // Pairs the descriptor class with the service class so the base factory can register the
        // mapping.
        registerDescriptor(event, AccountAuthenticationServiceDescriptor.class,
                AccountAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassLookup event) {
        event.addServiceClass(AccountAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the ServiceClassLookup binding on top of the base class bindings, so
        // handle(ServiceClassLookup) receives those events.
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor object) {
        // Compares exact classes, so a descriptor subclass is not supported, and a null argument
        // throws NullPointerException.
        return AccountAuthenticationServiceDescriptor.class.equals(object.getClass());
    }

    private boolean supports(Service object) {
        return AccountAuthenticationService.class.equals(object.getClass());
    }

    private final static String logMessage = fromXorChars(toXorChars(""));

    // Decodes the XOR-obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = (char) (cs[0] ^ 76);
        return cs;
    }

    private static String fromXorChars(char[] cs) {
        // Each character is XORed in place with one of five keys picked by its index modulo 5, and
        // the result is interned.
        for (int i = 0, x = cs.length; i < x; i++) {
            switch (i % 5) {
                case 0:
                    cs[i] = (char) (cs[i] ^ 6);
                    break;
                case 1:
                    cs[i] = (char) (cs[i] ^ 73);
                    break;
                case 2:
                    cs[i] = (char) (cs[i] ^ 75);
                    break;
                case 3:
                    cs[i] = (char) (cs[i] ^ 57);
                    break;
                case 4:
                default:
                    cs[i] = (char) (cs[i] ^ 76);
            }
        }
        return new String(cs).intern();
    }
}
