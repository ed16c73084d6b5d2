/*
 * Manages resource services. On a ServiceCreateRequest it builds a ResourceService from its
 * descriptor, on a DescriptorEvent it exports one back, and it registers the descriptor type. When
 * a connection opens, it binds store and delete resource messages to this manager along with their
 * assemblers. Each message resolves its domain, fires an add or delete request, saves the domain's
 * resource service and replies OK or with an error. Every handler is synchronized on the manager,
 * so its handlers run one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Assembler;
import com.elrorio.inet.mft.resources.AddResourceRequest;
import com.elrorio.inet.mft.resources.DeleteResourceRequest;
import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class ResourceServiceManager
        extends AbstractServiceFactory
        implements UpdateHandler,
        StoreResourceMsg$Handler,
        DeleteResourceMsg$Handler
{

    /**
     * One static array that is registered on every connection, so all connections share the same
     * assembler instances.
     */
    protected static final ManagerMsgAssembler[] DEFAULT_ASSEMBLERS
            = new ManagerMsgAssembler[] {
            new StoreResourceMsg$Assembler(),
            new DeleteResourceMsg$Assembler()
    };

    /**
     * Index 0 is the error destination for failed stores, 1 is the log text for failed creation,
     * and 2 is the error destination for failed deletes.
     */
    private static final String messages[] = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    public ResourceServiceManager(
            EventContext context,
            String subsystem,
            DataFileFactory dataFileFactory
    ) {
        super(context, subsystem, dataFileFactory);

        // Runs during construction, so the manager receives events as soon as it exists.
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        // Requests for any descriptor class other than exactly ResourceServiceDescriptor are left
        // for other factories.
        if (!supports(request.getDescriptor()))
            return;

        try {
            checkPermission(request, ResourceService.class);

            ResourceServiceDescriptor descriptor
                    = (ResourceServiceDescriptor) request.getDescriptor();
            ResourceService service = new ResourceService(
                    request.getDomain(),
                    descriptor
            );
            request.setService(service);

        } catch (PermissionException px) {
            request.setError(new AccessDeniedResult());

        } catch (Throwable t) {
            logger.log(
                    Level.WARNING,
                    messages[1],
                    t
            );
            request.setError(new ServerException(t));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        // Only services whose runtime class is exactly ResourceService are exported; the cast
        // below relies on this check.
        if (!isSupportedService(event.getService()))
            return;

        ResourceService service = (ResourceService) event.getService();
        ResourceServiceDescriptor descriptor
                = new ResourceServiceDescriptor();
        service.export(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event,
                ResourceServiceDescriptor.class,
                ResourceService.class
        );
    }

    /**
     * Binds per connection, so each new connection must raise this event before its resource
     * messages can reach this manager.
     */
    public synchronized void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.bind(StoreResourceMsg.class, this);
        connection.bind(DeleteResourceMsg.class, this);

        registerAssemblers(
                connection,
                DEFAULT_ASSEMBLERS
        );
    }

    /**
     * The steps run in order: resolve domain, fire the add request, save, then reply. If the fire
     * step throws, nothing is saved and an error reply is sent.
     */
    public synchronized void handle(StoreResourceMsg msg) {
        try {
            Domain domain
                    = findDomain(msg.getDomainName());

            AddResourceRequest request
                    = new AddResourceRequest(
                    domain, msg.getDescriptor()
            );
            request.fire();

            saveService(domain, ResourceService.class);

            sendOk(msg.getConnection(), msg.getId());

        } catch (DomainNotFoundException ex) {
            sendGenericError(msg.getConnection(),
                    msg.getId());

        } catch (Exception ex) {
            sendError(msg.getConnection(),
                    msg.getId(),
                    messages[0],
                    ex);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Mirrors the store handler, except that the request is a delete and failures use messages[2]
     * as destination.
     */
    public synchronized void handle(DeleteResourceMsg msg) {
        try {
            Domain domain
                    = findDomain(msg.getDomainName());

            DeleteResourceRequest request =
                    new DeleteResourceRequest(
                            domain,
                            msg.getResourceName()
                    );
            request.fire();

            saveService(domain, ResourceService.class);

            sendOk(msg.getConnection(), msg.getId());

        } catch (DomainNotFoundException ex) {
            sendGenericError(msg.getConnection(),
                    msg.getId());

        } catch (Exception ex) {
            sendError(
                    msg.getConnection(),
                    msg.getId(),
                    messages[2],
                    ex
            );

        } finally {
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
        return ResourceServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isSupportedService(Service service) {
        return ResourceService.class.equals(service.getClass());
    }

    private static char[] toXorChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x53;
        return ca;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, for example index 8 uses key 107,
     * then interns the string.
     */
    private static String xorDecode(char[] ca) {
        for (int i = 0, j = ca.length; i < j; i++) {
            char k = 0;
            switch (i%5) {
                case 0: k = 69; break;
                case 1: k = 11; break;
                case 2: k = 1; break;
                case 3: k = 107; break;
                default: k = 83; break;
            }
            ca[i] ^= k;
        }

        return new String(ca).intern();
    }
}
