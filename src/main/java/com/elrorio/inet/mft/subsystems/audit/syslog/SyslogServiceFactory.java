/*
 * Handles management-server events for syslog services. It creates a SyslogService from a create
 * request's descriptor, produces a descriptor from an existing service, and registers the
 * descriptor type against the service class. Both directions go through
 * SyslogServiceFactory$Configuration, as an importer around the incoming descriptor or an exporter
 * around a new one. The thread flag given at construction is passed to every importer. Exact-class
 * checks make both per-service handlers ignore other types, and those two handlers are
 * synchronized on the factory.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class SyslogServiceFactory extends AbstractServiceFactory {

    private final boolean useSeparatedThread;

    public SyslogServiceFactory(EventContext ctx, String eventTopic, DataFileFactory dataFileFactory, boolean useSeparatedThread) {
        super(ctx, eventTopic, dataFileFactory);
        this.useSeparatedThread = useSeparatedThread;
        // Binding runs only after the flag is assigned, so any event delivered once bound already
        // sees it.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest evt) {
        // An unsupported descriptor leaves the request untouched, with neither service nor error
        // set.
        if (!supports(evt.getDescriptor())) {
            return;
        }
        try {
            checkPermission(evt, SyslogService.class);
            // The cast holds because supports matched the descriptor's exact class.
            SyslogServiceFactory$Configuration importer = SyslogServiceFactory$Configuration.getImporter((SyslogServiceDescriptor) evt.getDescriptor(), useSeparatedThread);
            evt.setService(new SyslogService(evt.getDomain(), importer));
        } catch (PermissionException e) {
            // A permission failure becomes an access-denied result without logging, while any
            // other Throwable, Errors included, is logged and wrapped in a ServerException.
            evt.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            evt.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent evt) {
        if (!supports(evt.getService())) {
            return;
        }
        SyslogService service = (SyslogService) evt.getService();
        // The exporter starts empty, so the returned descriptor holds only what export writes into
        // it.
        SyslogServiceFactory$Configuration exporter = SyslogServiceFactory$Configuration.getExporter();
        service.export(exporter);
        evt.setDescriptor(exporter.asDescriptor());
    }

    public void handle(DescriptorRegistrationEvent evt) {
        registerDescriptor(evt, SyslogServiceDescriptor.class, SyslogService.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality rather than instanceof, so subclasses of the descriptor are not
        // handled by this factory.
        return SyslogServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return SyslogService.class.equals(service.getClass());
    }

    /**
     * Computed once at class load and used as the warning text when service creation fails.
     */
    private static final String logMessage = decode(unpack(""));

    /**
     * Only a one-character string has its single char XORed with 0x47; other lengths pass through
     * unchanged. toCharArray returns a new array, so decode may change it in place.
     */
    private static char[] unpack(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x47;
        }
        return cs;
    }

    // restores an obfuscated string constant
    private static String decode(char[] cs) {
        // Each char is XORed with a key chosen by its index modulo 5, so keys repeat every five
        // characters; index 7, for example, gives 7 % 5 = 2 and key 29. The result is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 71;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
