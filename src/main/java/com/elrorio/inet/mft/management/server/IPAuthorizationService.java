/*
 * Service factory that turns an IPAuthorizationServiceDescriptor into a FailedLoginBlocker for a
 * domain, and maps a blocker back into a descriptor. A creation request is filtered by exact
 * descriptor class and checked for permission. It is then answered with the new service or an
 * error result. The factory also registers the descriptor-to-service class pair and adds the
 * blocker class to manager class registration events. Every handler is synchronized on the
 * instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.FailedLoginBlocker;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class IPAuthorizationService extends AbstractServiceFactory implements OkAction {

    /**
     * Decoded once at class load; logged together with the cause when creating a blocker fails.
     */
    private static final String logMessage = decodeString(decodeChars(""));

    public IPAuthorizationService(EventContext context, String fileName, DataFileFactory dataFileFactory) {
        super(context, fileName, dataFileFactory);
        // Adds this factory's ManagerClassRegistrationEvent binding on top of the base class
        // bindings.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if(!supports(event.getDescriptor()))
            return;

        try {
            // Checked before the cast, so a caller without permission gets AccessDeniedResult
            // without the descriptor being read.
            checkPermission(event, FailedLoginBlocker.class);
            IPAuthorizationServiceDescriptor descriptor = (IPAuthorizationServiceDescriptor)event.getDescriptor();
            event.setService(new FailedLoginBlocker(event.getDomain(), descriptor.getMaxAttempts(), descriptor.getMaxTimeout(), descriptor.getRestoringTimeout()));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if(!isFailedLoginBlocker(event.getService()))
            return;

        FailedLoginBlocker filter = (FailedLoginBlocker)event.getService();
        // The blocker's three getters fill the same positions that max attempts, max timeout and
        // restoring timeout took in the blocker constructor above.
        event.setDescriptor(new IPAuthorizationServiceDescriptor(filter.getMaxAttempts(), filter.getWindowMillis(), filter.getUnblockDelay()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, IPAuthorizationServiceDescriptor.class, FailedLoginBlocker.class);
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(FailedLoginBlocker.class);
    }

    protected void bindEvents() {
        super.bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Exact class comparison, so a subclass of the descriptor is not supported; a null
        // descriptor throws NullPointerException.
        return IPAuthorizationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isFailedLoginBlocker(Service service) {
        // Exact class comparison as well, so a subclass of FailedLoginBlocker is skipped by the
        // descriptor handler.
        return FailedLoginBlocker.class.equals(service.getClass());
    }

    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x11;
        }
        return result;
    }

    /**
     * Same scheme as this package's other string decoders, with keys 0x79, 0x6c, 0x7b, 0x7b and
     * 0x11 by index mod 5, and decodeChars adds 0x11 to a one-character input.
     */
    private static String decodeString(char[] chars) {
        int l = chars.length;
        for (int i = 0, j = l; i < j; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x79;
                    break;
                case 1:
                    chars[i] ^= 0x6c;
                    break;
                case 2:
                    chars[i] ^= 0x7b;
                    break;
                case 3:
                    chars[i] ^= 0x7b;
                    break;
                default:
                    chars[i] ^= 0x11;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
