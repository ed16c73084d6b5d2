/*
 * Creates and describes ReportingService instances for the management server and turns management
 * messages into domain events. A ServiceCreateRequest builds a service from a
 * ReportServiceDescriptor's reports and starts it; a DescriptorEvent turns a running service back
 * into a descriptor holding its current reports. GetReportsMsg, StoreReportMsg and DeleteReportMsg
 * are bound on each new connection. They are answered by dispatching ReportsEvent, ReportEvent or
 * NotificationEvent to the named domain, and the service is saved after each change.
 * ReportCompletedEvent is bound through each ServiceEvent, so finished reports are saved too.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.NotificationEvent;
import com.elrorio.inet.mft.ReportEvent;
import com.elrorio.inet.mft.ReportsEvent;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Assembler;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.DomainNotFoundException;
import com.elrorio.inet.mft.management.server.ManagedTemplate;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class ReportingServiceFactory extends AbstractServiceFactory implements ManagedTemplate,
        ReportCompletedHandler, UpdateHandler, GetReportsMsg$Handler,
        StoreReportMsg$Handler, DeleteReportMsg$Handler {

    /**
     * Registered on each new connection together with the bindings for the report message types.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetReportsMsg$Assembler(), new ReportsMsg$Assembler(), new StoreReportMsg$Assembler(),
            new DeleteReportMsg$Assembler()
    };

    /**
     * Binding in the constructor means the factory receives events as soon as it exists.
     */
    public ReportingServiceFactory(EventContext context, String id, DataFileFactory factory) {
        super(context, id, factory);
        bindEvents();
    }

    /**
     * Requests for other descriptor types are ignored. A permission failure becomes
     * AccessDeniedResult. Any other Throwable, including one from start, is logged and returned as
     * ServerException, and the event is left without a service.
     */
    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            checkPermission(event, ReportingService.class);

            // The cast depends on supports having matched the exact descriptor class.
            ReportServiceDescriptor descriptor = (ReportServiceDescriptor) event.getDescriptor();
            ReportingService service = new ReportingService(event.getDomain(), descriptor.getReports());
            service.start(event.getDomain());
            event.setService(service);

        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());

        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[3], e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        // Matches the exact class, so only ReportingService itself is described here.
        if (!supports(event.getService())) {
            return;
        }

        ReportingService service = (ReportingService) event.getService();
        event.setDescriptor(new ReportServiceDescriptor(service.getReports()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, ReportServiceDescriptor.class, ReportingService.class);
    }

    public synchronized void handle(ServiceEvent event) {
        event.getDescriptor().bind(ReportCompletedEvent.class, this);
    }

    /**
     * The service is saved whenever a report completes, so its finished metrics are written. A
     * failure is only logged, because no requester is waiting for a reply.
     */
    public synchronized void handle(ReportCompletedEvent event) {
        try {
            saveService((Domain) event.getContext(), ReportingService.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[0], e);
        }
    }

    /**
     * Not synchronized; it only binds handlers and registers assemblers on the new connection.
     */
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(GetReportsMsg.class, this);
        context.bind(StoreReportMsg.class, this);
        context.bind(DeleteReportMsg.class, this);
        registerAssemblers(context, ASSEMBLERS);
    }

    public synchronized void handle(GetReportsMsg msg) {
        Domain domain;
        try {
            domain = findDomain(msg.getDomainName());
            // The domain's ReportingService fills the event. The reply reuses the message id, so
            // the client can match it to its request.
            Report[] reports = new ReportsEvent(domain).dispatch().getReports();
            new ReportsMsg(msg.getConnection(), msg.getId(), reports).send();

        } catch (DomainNotFoundException ignored) {
            // A missing domain gets its own reply and any other failure gets a generic error; the
            // finally block marks the message handled on every path.
            sendDomainNotFound(msg.getConnection(), msg.getId());

        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), messages[2], "");

        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(StoreReportMsg msg) {
        Domain domain;
        try {
            domain = findDomain(msg.getDomainName());
            // If the domain already holds a report with that name, the service ignores the new
            // one, but the service is still saved and Ok is still sent.
            new ReportEvent(domain, msg.getReport()).dispatch();
            saveService(domain, ReportingService.class);
            sendOk(msg.getConnection(), msg.getId());

        } catch (DomainNotFoundException ignored) {
            sendDomainNotFound(msg.getConnection(), msg.getId());

        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), messages[4], "");

        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteReportMsg msg) {
        Domain domain;
        try {
            domain = findDomain(msg.getDomainName());
            // The report name travels as the notification message, which the service uses as its
            // map key; an unknown name still gets Ok.
            new NotificationEvent(domain, msg.getReportName()).dispatch();
            saveService(domain, ReportingService.class);
            sendOk(msg.getConnection(), msg.getId());

        } catch (DomainNotFoundException ignored) {
            sendDomainNotFound(msg.getConnection(), msg.getId());

        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), messages[1], "");

        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        context.bind(ServiceEvent.class, this);
        context.bind(ConnectionEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares classes with equals rather than instanceof, so only the exact
        // ReportServiceDescriptor type is accepted.
        return ReportServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return ReportingService.class.equals(service.getClass());
    }
    private static final String[] messages = new String[]{
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Decodes a constant string with a repeating five-value XOR key.
    private static String xorDecodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
