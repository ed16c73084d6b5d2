/*
 * Converts between MaxSessionDownloadsServiceDescriptor and IntValueNotifier services in both
 * directions. A service create request whose descriptor is exactly that class must pass a
 * permission check. It then yields an IntValueNotifier built from the request's domain and the
 * descriptor's value. A descriptor event holding an IntValueNotifier yields a new descriptor built
 * from its count. Registration events record the descriptor-to-service pairing and the
 * IntValueNotifier class, and every handler is synchronized on this object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IntValueNotifier;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxSessionDownloadsHandler extends AbstractServiceFactory implements OkAction {

    /**
     * Warning text used when creating the notifier throws something other than
     * PermissionException.
     */
    private static final String logMessage = decodeString(xorChars(""));

    public MaxSessionDownloadsHandler(EventContext context, String logDir, DataFileFactory configProvider) {
        super(context, logDir, configProvider);
        // Subscribes during construction through the overridden bindEvents, which keeps the
        // parent's bindings and adds ManagerClassRegistrationEvent.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        // Requests for other descriptor classes return without setting either a service or an
        // error.
        if(!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, IntValueNotifier.class);

            MaxSessionDownloadsServiceDescriptor service = (MaxSessionDownloadsServiceDescriptor) event.getDescriptor();
            IntValueNotifier result = new IntValueNotifier(event.getDomain(), service.getValue());
            event.setService(result);
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        // Exact class check: services of any other class, subclasses included, leave the event as
        // it is.
        if(!isSecurityService(event.getService())) {
            return;
        }
        IntValueNotifier service = (IntValueNotifier) event.getService();
        event.setDescriptor(new MaxSessionDownloadsServiceDescriptor(service.getCount()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxSessionDownloadsServiceDescriptor.class, IntValueNotifier.class);
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(IntValueNotifier.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxSessionDownloadsServiceDescriptor.class.equals(d.getClass());
    }

    private boolean isSecurityService(Service service) {
        return IntValueNotifier.class.equals(service.getClass());
    }

    private static char[] xorChars(String a) {
        char[] chars = a.toCharArray();
        if (chars.length == 1) chars[0] ^= 44;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) chars[i] ^= switch (i % 5) {
            case 0 -> 55;
            case 1 -> 99;
            case 2 -> 94;
            case 3 -> 107;
            default -> 44;
        };
        return (new String(chars)).intern();
    }

}
