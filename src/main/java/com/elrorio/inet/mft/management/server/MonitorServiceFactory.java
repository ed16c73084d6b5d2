package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FindServicesEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Handler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Handler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorRequest;
import com.elrorio.inet.mft.monitor.DirectoryMonitorService;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Domain service factory: creates the DirectoryMonitorService of a domain configured with a DirectoryMonitorServiceDescriptor.
 * It also answers the management client's monitor messages: lists a domain's monitors, and stores or deletes one
 * by name by creating the domain's monitor service anew with the changed list.
 */
public class MonitorServiceFactory extends AbstractServiceFactory implements UpdateHandler,
        GetDirectoryMonitorsMsg$Handler, StoreMonitorMsg$Handler, DeleteMonitorMsg$Handler {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetDirectoryMonitorsMsg$Assembler(),
            new DirectoryMonitorsMsg$Assembler(),
            new StoreMonitorMsg$Assembler(),
            new DeleteMonitorMsg$Assembler()
    };

    public MonitorServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(ConnectionEvent2.class, this);
    }

    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.bind(GetDirectoryMonitorsMsg.class, this);
        connection.bind(StoreMonitorMsg.class, this);
        connection.bind(DeleteMonitorMsg.class, this);
        registerAssemblers(connection, assemblers);
    }

    public void handle(GetDirectoryMonitorsMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            new DirectoryMonitorsMsg(msg.getConnection(), msg.getId(),
                    new DirectoryMonitorRequest(domain).execute().getMonitors()).send();
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getConnection(), msg.getId());
        } catch (Throwable e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(StoreMonitorMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            DirectoryMonitor monitor = msg.getMonitor();
            List<DirectoryMonitor> monitors = withoutMonitor(domain, monitor.getName());
            monitors.add(monitor);
            replaceService(domain, monitors);
            new DirectoryMonitorUpdatedEvent(domain, monitor).fire();
            sendOk(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getConnection(), msg.getId());
        } catch (Throwable e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteMonitorMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            DirectoryMonitor[] current = new DirectoryMonitorRequest(domain).execute().getMonitors();
            List<DirectoryMonitor> monitors = withoutMonitor(domain, msg.getMonitorName());
            if (monitors.size() != current.length) {
                replaceService(domain, monitors);
                for (DirectoryMonitor monitor : current) {
                    if (monitor.getName().equals(msg.getMonitorName())) {
                        new DirectoryMonitorDeletedEvent(domain, monitor).fire();
                    }
                }
            }
            sendOk(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getConnection(), msg.getId());
        } catch (Throwable e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    private List<DirectoryMonitor> withoutMonitor(Domain domain, String name) {
        List<DirectoryMonitor> monitors = new ArrayList<DirectoryMonitor>();
        for (DirectoryMonitor monitor : new DirectoryMonitorRequest(domain).execute().getMonitors()) {
            if (!monitor.getName().equals(name)) {
                monitors.add(monitor);
            }
        }
        return monitors;
    }

    /**
     * Creates the domain's monitor service anew with the given monitors and keeps its descriptor.
     */
    private void replaceService(Domain domain, List<DirectoryMonitor> monitors) throws ServerException {
        for (Service service : new FindServicesEvent(domain).dispatch().getServices()) {
            if (service instanceof DirectoryMonitorService) {
                ((DirectoryMonitorService) service).destroy();
            }
        }
        DirectoryMonitorServiceDescriptor descriptor =
                new DirectoryMonitorServiceDescriptor(monitors.toArray(new DirectoryMonitor[monitors.size()]));
        new ServiceCreateRequest(context, domain, descriptor, new Configuration[0], true).fire();
        new ServiceDescriptorEvent(domain, descriptor).fire();
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, DirectoryMonitorService.class);

            DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor) event.getDescriptor();
            event.setService(new DirectoryMonitorService(event.getDomain(), descriptor));
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!DirectoryMonitorService.class.equals(event.getService().getClass())) {
            return;
        }
        DirectoryMonitorService service = (DirectoryMonitorService) event.getService();
        event.setDescriptor(new DirectoryMonitorServiceDescriptor(service.getMonitors()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, DirectoryMonitorServiceDescriptor.class, DirectoryMonitorService.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return DirectoryMonitorServiceDescriptor.class.equals(d.getClass());
    }
}
