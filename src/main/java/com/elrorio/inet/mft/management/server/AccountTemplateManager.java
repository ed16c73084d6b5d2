/*
 * Creates TemplateManager services from AccountTemplateServiceDescriptor requests, exports a
 * running TemplateManager back into a fresh descriptor, and handles template store and delete
 * messages from client connections. The constructor binds ServiceEvent and ConnectionEvent2 on the
 * shared context. Each ServiceEvent then binds DomainCreatedEvent and ConnectionEvent on that
 * domain, and both lead to saveService for the TemplateManager. Each ConnectionEvent2 binds the
 * two message types and their assemblers on that connection. Store and delete messages become
 * AccountTemplateEvent2 and TemplateRemoveRequest dispatches on the named domain, followed by an
 * OK reply.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.ConnectionEvent;
import com.elrorio.inet.mft.AccountTemplateEvent2;
import com.elrorio.inet.mft.DomainCreatedEvent;
import com.elrorio.inet.mft.SessionEventHandler;
import com.elrorio.inet.mft.TaskEventHandler;
import com.elrorio.inet.mft.TemplateManager;
import com.elrorio.inet.mft.TemplateRemoveRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Assembler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class AccountTemplateManager extends AbstractServiceFactory implements ManagedTemplate, UpdateHandler, StoreAccountTemplateMsg$Handler, DeleteAccountTemplateMsg$Handler, TaskEventHandler, SessionEventHandler {

    /**
     * Shared by every connection and registered on each new one in handle(ConnectionEvent2), so
     * store and delete messages can be assembled there.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
            new StoreAccountTemplateMsg$Assembler(),
            new DeleteAccountTemplateMsg$Assembler()
    };

    public AccountTemplateManager(EventContext context, String domainName, DataFileFactory dataFileFactory) {
        super(context, domainName, dataFileFactory);
        // bindEvents is called from the constructor, so the ServiceEvent and ConnectionEvent2
        // bindings are live as soon as the object exists.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        // Requests for other descriptor types are left untouched. supports compares the exact
        // class, so a subclass of AccountTemplateServiceDescriptor is skipped as well.
        if (supports(request.getDescriptor()) == false) {
            return;
        }
        try {
            // Runs before the cast and construction, so a denied caller gets AccessDeniedResult
            // and no TemplateManager is built.
            checkPermission(request, TemplateManager.class);

            AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor) request.getDescriptor();
            request.setService(new TemplateManager(request.getDomain(), descriptor));
        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
            request.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        // Only services whose class is exactly TemplateManager are described here; any other
        // service leaves the event untouched.
        if (isAccountTemplateService(event.getService()) == false) {
            return;
        }

        TemplateManager service = (TemplateManager) event.getService();

        // The service fills a new descriptor itself, so the result reflects the templates it holds
        // at the moment of the event.
        AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor();
        service.exportTemplates(descriptor);

        event.setDescriptor(descriptor);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, AccountTemplateServiceDescriptor.class, TemplateManager.class);
    }

    public synchronized void handle(ServiceEvent event) {
        // The event's descriptor is a Domain here, and the bindings are made on that domain, so
        // each domain announced by a ServiceEvent gets its own pair.
        Domain domain = event.getDescriptor();

        domain.bind(DomainCreatedEvent.class, this);
        domain.bind(ConnectionEvent.class, this);
    }

    /**
     * Not synchronized. A save failure is only logged and does not propagate to whoever dispatched
     * the domain event.
     */
    public void onTaskEvent(DomainCreatedEvent event) {
        try {
            saveService(event.getDomain(), TemplateManager.class);
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[1], ex);
        }
    }

    /**
     * Does the same save as onTaskEvent, triggered by each ConnectionEvent on a bound domain.
     */
    public void onSessionEvent(ConnectionEvent event) {
        try {
            saveService(event.getDomain(), TemplateManager.class);
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[1], ex);
        }
    }

    /**
     * Binds on the connection's own ServiceContext, not the shared context, so only connections
     * that fired this event handle the two messages.
     */
    public synchronized void handle(ConnectionEvent2 event) {
        ServiceContext serviceContext = event.getConnection();
        serviceContext.bind(StoreAccountTemplateMsg.class, this);
        serviceContext.bind(DeleteAccountTemplateMsg.class, this);
        registerAssemblers(serviceContext, assemblers);
    }

    /**
     * Not synchronized. Only DomainNotFoundException is answered with an error reply. Any other
     * exception from the dispatch skips sendOk and propagates, while the finally block still marks
     * the message handled.
     */
    public void handle(StoreAccountTemplateMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            // The template is stored by whichever handlers receive AccountTemplateEvent2 on the
            // domain; the OK reply follows once the dispatch returns.
            new AccountTemplateEvent2(domain, msg.getTemplate()).dispatch();
            sendOk(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getConnection(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Mirrors the store handler with the same error handling; the TemplateRemoveRequest carries
     * only the template name.
     */
    public void handle(DeleteAccountTemplateMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            new TemplateRemoveRequest(domain, msg.getTemplateName()).dispatch();
            sendOk(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getConnection(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        // Keeps the base-class bindings, then adds the two events this factory needs.
        super.bindEvents();
        context.bind(ServiceEvent.class, this);
        context.bind(ConnectionEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class comparison: a descriptor subclass returns false here even though it is an
        // AccountTemplateServiceDescriptor.
        return AccountTemplateServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isAccountTemplateService(Service service) {
        return TemplateManager.class.equals(service.getClass());
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
     * string; the array passed in is modified.
     */
    private static String xorDecode(char[] da) {
        char[] ca = da;
        for (int i = 0, n = ca.length; i < n; ++i) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= 0x17;
                    break;
                case 1:
                    ca[i] ^= 0x6c;
                    break;
                case 2:
                    ca[i] ^= 0x20;
                    break;
                case 3:
                    ca[i] ^= 0x40;
                    break;
                default:
                    ca[i] ^= 0x4f;
                    break;
            }
        }
        return new String(da).intern();
    }

    /**
     * Copies the string into a new array. A one-character input is XORed once here before
     * xorDecode applies its index-0 key.
     */
    private static char[] toXorChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x4f;
        }
        return ca;
    }

    /**
     * Log messages by index: entry 0 for service-creation failures, entry 1 for save failures.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };
}
