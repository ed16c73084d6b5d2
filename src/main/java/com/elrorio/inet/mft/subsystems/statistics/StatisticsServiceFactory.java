/*
 * Creates StatisticsService instances for management requests and answers statistics queries that
 * arrive over management connections. handle(ServiceCreateRequest) checks the descriptor type and
 * the caller's permission before building a service, and handle(DescriptorEvent) maps a
 * StatisticsService back to its descriptor. On each new connection the factory binds itself for
 * GetStatisticsMsg and registers the request and reply assemblers. A query is answered by
 * dispatching a FileUploadEventSink on the named domain, which the StatisticsService bound there
 * fills, and then sending a StatisticsMsg with the result.
 */
package com.elrorio.inet.mft.subsystems.statistics;

import com.elrorio.inet.mft.common.FileUploadEventSink;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.DomainNotFoundException;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class StatisticsServiceFactory extends AbstractServiceFactory implements UpdateHandler, GetStatisticsMsg$Handler {
    /**
     * Registered on every management connection in handle(ConnectionEvent2), one for the query and
     * one for the reply.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = {
            new GetStatisticsMsg$Assembler(),
            new StatisticsMsg$Assembler()};
    /**
     * Shared with StatisticsService: its bindEvents reads and may increment this value, and its
     * unbindEvents reads it.
     */
    public static int bindCount;
    /**
     * Entry 0 is the error text sent when a query fails, and entry 1 is the warning logged when
     * service creation fails.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public StatisticsServiceFactory(
            EventContext context, String githubUpdateUrl, DataFileFactory dataFileFactory) {
        super(context, githubUpdateUrl, dataFileFactory);
        // Bound during construction, so connection events reach this factory as soon as it exists.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        // Requests for other descriptor types are left untouched, with neither a service nor an
        // error set.
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            // The check runs before construction, because the StatisticsService constructor binds
            // to the domain at once; a denied request therefore never binds anything.
            checkPermission(event, StatisticsService.class);

            Service service = new StatisticsService(event.getDomain());
            event.setService(service);

        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[1], e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!supports(event.getService())) {
            return;
        }

        event.setDescriptor(new StatisticsServiceDescriptor());
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, StatisticsServiceDescriptor.class, StatisticsService.class);
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext conn = event.getConnection();
        // Each connection gets its own binding, so queries from any connected client reach
        // handle(GetStatisticsMsg).
        conn.bind(GetStatisticsMsg.class, this);

        registerAssemblers(conn, ASSEMBLERS);
    }

    public synchronized void handle(GetStatisticsMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            // The reply holds whatever the domain's bound StatisticsService put into the sink
            // during dispatch.
            FileUploadEventSink event = new FileUploadEventSink(domain).dispatch();
            new StatisticsMsg(msg.getContext(), msg.getId(), event.getStatistics()).send();

        } catch (DomainNotFoundException e) {
            // An unknown domain name gets its own reply instead of the generic error below.
            sendDomainNotFound(msg.getContext(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getContext(), msg.getId(), strings[0], e);
        } finally {
            // The message is marked handled on every path, including when sending the reply or the
            // error fails.
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ConnectionEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // The exact class must match, so a subclass of StatisticsServiceDescriptor is not
        // supported; supports(Service) below does the same for services.
        return StatisticsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return StatisticsService.class.equals(service.getClass());
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character string is XORed with a fixed value first; other lengths go
            // straight to decode.
            chars[0] ^= 4;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
