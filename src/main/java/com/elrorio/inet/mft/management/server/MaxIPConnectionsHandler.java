/*
 * Maps between MaxIPConnectionsServiceDescriptor and IpConnectionLimit services for the event
 * context. A create request with the matching descriptor is permission-checked and turned into an
 * IpConnectionLimit for the request's domain. A descriptor event goes the other way, rebuilding
 * the descriptor from the service's max connections. The registration events also receive the
 * descriptor/service pair and the service class. All handlers are synchronized on the instance, so
 * one object handles one event at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IpConnectionLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxIPConnectionsHandler extends AbstractServiceFactory implements OkAction {

    /**
     * Warning text logged when service creation fails for a reason other than permission.
     */
    private static final String logMessage = decodeString(xorChars(""));

    public MaxIPConnectionsHandler(EventContext context, String logDir, DataFileFactory configProvider) {
        super(context, logDir, configProvider);
        // Binding happens in the constructor, so the handler receives events as soon as it exists;
        // the overridden bindEvents adds ManagerClassRegistrationEvent to the parent's bindings.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        // Descriptors of any other class are left to other factories, and the request is not
        // touched.
        if(!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, IpConnectionLimit.class);

            MaxIPConnectionsServiceDescriptor service = (MaxIPConnectionsServiceDescriptor) event.getDescriptor();
            event.setService(new IpConnectionLimit(event.getDomain(), service.getValue()));
        } catch(PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch(Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        // Only exact IpConnectionLimit instances are converted; subclasses and other services are
        // skipped.
        if(!isSecurityService(event.getService())) {
            return;
        }
        IpConnectionLimit service = (IpConnectionLimit) event.getService();
        event.setDescriptor(new MaxIPConnectionsServiceDescriptor(service.getMaxConnections()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, MaxIPConnectionsServiceDescriptor.class, IpConnectionLimit.class);
    }

    public synchronized void handle(ManagerClassRegistrationEvent event) {
        event.addClass(IpConnectionLimit.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ManagerClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxIPConnectionsServiceDescriptor.class.equals(d.getClass());
    }

    private boolean isSecurityService(Service service) {
        return IpConnectionLimit.class.equals(service.getClass());
    }

    private static char[] xorChars(String a) {
        char[] chars = a.toCharArray();
        if (chars.length == 1) chars[0] ^= 84;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) chars[i] ^= switch (i % 5) {
            case 0 -> 97;
            case 1 -> 71;
            case 2 -> 114;
            case 3 -> 34;
            default -> 84;
        };
        return (new String(chars)).intern();
    }

}
