/*
 * Manages the server's domains, each kept as a subdirectory of a root directory holding a
 * description file, and creates, restores, starts, stops, deletes and reconfigures them in answer
 * to application lifecycle events and to management messages from connections. At init it first
 * tries a saved descriptors file and scans the root directory only when that restore does not
 * succeed. At start and dispose it starts or stops each domain that loadDomains returns. Each new
 * connection gets this manager bound as handler for the request messages, plus the matching
 * assemblers. Every handler except the connection-binding one is synchronized on the manager, so
 * they run one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.ServiceNotification;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainResolver;
import com.elrorio.inet.mft.common.FindServicesEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage$Handler;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage$Assembler;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage$Handler;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage$Assembler;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Assembler;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogService;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.regex.DirectoryRegexFilter;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

/**
 * The context, logger, findDomain, loadDomains, registerAssemblers and the
 * sendOk/sendError/sendGenericError reply helpers used below are not declared here and come from
 * BaseManagerService.
 */
public class DomainManager
        extends BaseManagerService
        implements InitApplicationRequest.Handler, StartApplicationRequest.Handler, ApplicationDisposedEvent.Handler, DomainEventListener, UpdateHandler, GetDomainsMsg$Handler, StoreDomainMsg$Handler, DeleteDomainMsg$Handler, SetDomainParametersMsg$Handler, StartDomainMsg$Handler, StopDomainMsg$Handler, StartDomainsMsg$Handler, StopDomainsMsg$Handler, SetAuthenticationServiceMsg$Handler, SetDatastoreServiceMsg$Handler, SetLogServiceMsg$Handler, SetSyslogServiceMsg$Handler, SetTransportServicesMsg$Handler, SetRestrictionServicesMsg$Handler, SetEventServiceMsg$Handler, SetPasswordServiceMsg$Handler, DeleteServiceMessage$Handler, ReplaceServiceMessage$Handler, GetDefaultConfigurationsMsg$Handler {

    /**
     * Name of the file inside each domain directory that holds the domain's description.
     * writeDescription and readDescription both build the path from it, so a domain written under
     * one name is only read back on a directory scan under the same name.
     */
    private static final String DESCRIPTOR_FILE_NAME = decodeString(decodeChars(""));
    /**
     * Encoding name given to IOTools for both writing and reading the description file; both
     * directions must use the same value for a description to read back as written.
     */
    private static final String DESCRIPTOR_ENCODING = decodeString(decodeChars(""));

    /**
     * Log and error message texts, picked by index throughout the class. Indexes are shared
     * between call sites: index 0 is the error text for every service-setting handler and index 4
     * is used for both store and parameter failures. Reordering entries therefore changes several
     * messages at once. Each entry is built at class load by decodeChars followed by decodeString.
     */
    private static final String[] STRINGS = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Assemblers registered on every new connection, 21 in all: one for each of the 19 bound
     * request messages, plus one each for the DomainsMsg and DefaultConfigurationsMsg replies.
     * Those two replies are sent by this class but are not bound as handlers.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetDomainsMsg$Assembler(),
            new DomainsMsg$Assembler(),
            new StoreDomainMsg$Assembler(),
            new DeleteDomainMsg$Assembler(),
            new SetDomainParametersMsg$Assembler(),
            new SetAuthenticationServiceMsg$Assembler(),
            new SetDatastoreServiceMsg$Assembler(),
            new SetLogServiceMsg$Assembler(),
            new SetSyslogServiceMsg$Assembler(),
            new SetTransportServicesMsg$Assembler(),
            new SetRestrictionServicesMsg$Assembler(),
            new SetEventServiceMsg$Assembler(),
            new SetPasswordServiceMsg$Assembler(),
            new DeleteServiceMessage$Assembler(),
            new ReplaceServiceMessage$Assembler(),
            new StartDomainMsg$Assembler(),
            new StopDomainMsg$Assembler(),
            new StartDomainsMsg$Assembler(),
            new StopDomainsMsg$Assembler(),
            new GetDefaultConfigurationsMsg$Assembler(),
            new DefaultConfigurationsMsg$Assembler()
    };

    /**
     * Service descriptors merged into a domain's service list when the domain is restored from the
     * descriptors file or loaded from its directory. withDefaultServices adds one only when no
     * descriptor of its class is present. These same three instances are added to every domain
     * that lacks them, not fresh copies.
     */
    private static final ServiceDescriptor[] DEFAULT_SERVICE_DESCRIPTORS = new ServiceDescriptor[]{
            new StatisticsServiceDescriptor(),
            new PasswordServiceDescriptor(),
            new AccountTemplateServiceDescriptor()
    };

    /**
     * Parent of all domain directories; created in the constructor if absent. getDomainDirectory
     * refuses any domain path that does not resolve strictly below it.
     */
    private final File rootDirectory;
    /**
     * Saved list of domain descriptors, read once at init. restoreDomainsFromFile renames it
     * afterwards, so a later init does not restore from it again.
     */
    private final File domainsFile;

    /**
     * The root directory is ensured before the handlers are bound. If creating it fails, the
     * constructor throws IOException and the manager never receives lifecycle events.
     */
    public DomainManager(EventContext eventContext, String rootDirectoryPath, String domainsFilePath) throws IOException {
        super(eventContext);

        rootDirectory = new File(rootDirectoryPath);
        domainsFile = new File(domainsFilePath);

        ensureRootDirectory();

        logger.log(Level.INFO, STRINGS[16]);

        // Binds the lifecycle, ServiceFileEvent and ConnectionEvent2 handlers on the shared
        // context. Message handlers are bound later, per connection, in handle(ConnectionEvent2).
        bindHandlers();
    }

    /**
     * Domains come from the descriptors file when it exists and loads; otherwise each subdirectory
     * of the root that passes the directory filter is loaded. If the file loads but single domains
     * fail to build, restore still returns true and no directory scan happens.
     */
    public synchronized void handle(InitApplicationRequest evt) {
        if (!restoreDomainsFromFile()) {
            loadDomainDirectories();
        }
    }

    public synchronized void handle(StartApplicationRequest evt) {
        startAllDomains();
    }

    /**
     * Stops each domain on dispose but does not destroy it, and the domain directories are kept.
     */
    public synchronized void handle(ApplicationDisposedEvent evt) {
        stopAllDomains();
    }

    /**
     * Answers a ServiceFileEvent with the domain's directory, which getDomainDirectory creates if
     * missing. Any failure, including a name that resolves outside the root, is logged as a
     * warning and setFile is not called.
     */
    public synchronized void handleDomainDirectoryRequest(ServiceFileEvent evt) {
        Domain domain = evt.getDescriptor();
        try {
            File output = getDomainDirectory(domain.getName());
            evt.setFile(output);
        } catch (Throwable t) {
            logger.log(Level.WARNING, STRINGS[10], t);
        }
    }

    /**
     * Binds this manager as handler for the 19 request message types on the new connection and
     * registers ASSEMBLERS on it. Unlike the other handlers it is not synchronized; it works only
     * on the connection's context.
     */
    public void handle(ConnectionEvent2 evt) {
        ConnectionContext context = evt.getConnection();
        context.bind(GetDomainsMsg.class, this);
        context.bind(StoreDomainMsg.class, this);
        context.bind(DeleteDomainMsg.class, this);
        context.bind(SetDomainParametersMsg.class, this);
        context.bind(StartDomainMsg.class, this);
        context.bind(StopDomainMsg.class, this);
        context.bind(StartDomainsMsg.class, this);
        context.bind(StopDomainsMsg.class, this);
        context.bind(SetAuthenticationServiceMsg.class, this);
        context.bind(SetDatastoreServiceMsg.class, this);
        context.bind(SetLogServiceMsg.class, this);
        context.bind(SetSyslogServiceMsg.class, this);
        context.bind(SetTransportServicesMsg.class, this);
        context.bind(SetRestrictionServicesMsg.class, this);
        context.bind(SetEventServiceMsg.class, this);
        context.bind(SetPasswordServiceMsg.class, this);
        context.bind(DeleteServiceMessage.class, this);
        context.bind(ReplaceServiceMessage.class, this);
        context.bind(GetDefaultConfigurationsMsg.class, this);

        registerAssemblers(context, ASSEMBLERS);
    }

    /**
     * Builds one DomainDescriptor per domain. Its configurations come from
     * ConfigurationCollectionEvent, and its running services are turned into descriptors by
     * toServiceDescriptors. A failure on any domain discards the whole list and sends a single
     * error reply; setHandled runs in every case.
     */
    public synchronized void handle(GetDomainsMsg msg) {
        try {
            Domain[] domains = loadDomains();
            DomainDescriptor[] descriptors = new DomainDescriptor[domains.length];
            for (int i = 0; i < domains.length; i++) {
                Domain domain = domains[i];
                descriptors[i] = new DomainDescriptor(domain.getName(), domain.getDescription());

                ConfigurationCollectionEvent configurationsRequest = new ConfigurationCollectionEvent(context, domain);
                descriptors[i].setConfigurations(configurationsRequest.dispatch().getConfigurations());
                FindServicesEvent evt = new FindServicesEvent(domain);
                // The domain itself is passed as the EventContext for the conversion; see
                // toServiceDescriptors.
                descriptors[i].setServiceDescriptors(toServiceDescriptors(domain, evt.dispatch().getServices()));
            }
            // The reply carries the request's connection and id.
            DomainsMsg response = new DomainsMsg(msg.getConnection(), msg.getId(), descriptors);
            response.send();
        } catch (Throwable t) {
            logger.log(Level.WARNING, STRINGS[15], t);
            sendError(msg.getConnection(), msg.getId(), "", t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Creates a domain only when no domain of that name resolves yet. A duplicate name gets an
     * error reply with STRINGS[3] and nothing is changed. Creation passes restore=false, so the
     * default services are not merged in, unlike at restore or directory load.
     */
    public synchronized void handle(StoreDomainMsg evt) {
        try {
            DomainDescriptor descriptor = evt.getDescriptor();

            DomainResolver resolver = new DomainResolver(context, descriptor.getName());
            // Only the absence of an existing domain is checked here; the name itself is checked
            // later by getDomainDirectory inside createDomain.
            if (resolver.resolve().getDomain() == null) {
                createDomain(descriptor, false);
                sendOk(evt.getConnection(), evt.getId());
            } else {
                sendError(evt.getConnection(), evt.getId(), STRINGS[3], "");
            }
        } catch (Throwable t) {
            // If createDomain fails after the domain's ServiceEvent has been dispatched, the
            // domain has already been destroyed before this reply is sent.
            sendError(evt.getConnection(), evt.getId(), STRINGS[4], t);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * The domain is destroyed first, then its directory is deleted, then a SessionEvent is
     * dispatched for it, and OK is sent. Other failures are logged and answered with STRINGS[12].
     */
    public synchronized void handle(DeleteDomainMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            domain.destroy();

            // Deletion holds the domain's monitor, so other code synchronizing on the same Domain
            // object cannot run while the directory is removed.
            synchronized (domain) {
                FileTools.delete(getDomainDirectory(domain.getName()), true);
            }

            SessionEvent sessionEvent = new SessionEvent(context, domain);
            sessionEvent.dispatch();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            // An unknown domain counts as already deleted, so repeated delete requests for one
            // name all get OK.
            sendOk(msg.getConnection(), msg.getId());
        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[11], e);
            sendError(msg.getConnection(), msg.getId(), STRINGS[12], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Sets the description on the domain, then writes it to the description file in the domain
     * directory so that a later directory scan reads the new text. An unknown domain gets the
     * generic error reply; any other failure gets an error with STRINGS[4].
     */
    public synchronized void handle(SetDomainParametersMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            domain.setDescription(msg.getNewDescription());
            File domainDirectory = getDomainDirectory(domain.getName());
            writeDescription(domain.getDescription(), domainDirectory);
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[4], e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Starts one named domain and replies OK; an unknown name gets the generic error reply.
     */
    public synchronized void handle(StartDomainMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            domain.start();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Stops one named domain and replies OK; an unknown name gets the generic error reply.
     */
    public synchronized void handle(StopDomainMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            domain.stop();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Starts each domain that loadDomains returns, then replies OK.
     */
    public synchronized void handle(StartDomainsMsg msg) {
        startAllDomains();
        sendOk(msg.getConnection(), msg.getId());
        msg.setHandled();
    }

    /**
     * Stops each domain that loadDomains returns, then replies OK.
     */
    public synchronized void handle(StopDomainsMsg msg) {
        stopAllDomains();
        sendOk(msg.getConnection(), msg.getId());
        msg.setHandled();
    }

    /**
     * Shared pattern of the service-setting handlers: find the domain, get the candidate service
     * classes for that kind of service, start the new descriptor on the domain through
     * ServiceBootstrap using those classes, fire a change event and reply OK. Here the classes
     * come from ServiceClassLookup. Any failure after the domain is found gets STRINGS[0] in the
     * error reply.
     */
    public synchronized void handle(SetAuthenticationServiceMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            ServiceClassLookup classLookup = new ServiceClassLookup(context);
            Class[] classes = classLookup.lookup().getClasses();

            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{
                    msg.getDescriptor()
            };

            // The bootstrap runs before the change event, so the event is only fired for a
            // descriptor whose start did not throw.
            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(descriptors);

            ServiceDescriptorEvent changedEvent = new ServiceDescriptorEvent(domain, msg.getDescriptor());
            changedEvent.fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Same pattern as the authentication handler, with candidate classes from ManagerClassLookup.
     */
    public synchronized void handle(SetDatastoreServiceMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            ManagerClassLookup classLookup = new ManagerClassLookup(context);
            Class[] classes = classLookup.lookup().getClasses();

            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{
                    msg.getDescriptor()
            };

            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(descriptors);

            ServiceDescriptorEvent changedEvent = new ServiceDescriptorEvent(domain, msg.getDescriptor());
            changedEvent.fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Same pattern, but the message's single configuration is started together with the
     * descriptor. The event fired is LogConfigurationEvent, which carries both.
     */
    public synchronized void handle(SetLogServiceMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            LogServiceClassLookup classLookup = new LogServiceClassLookup(context);
            Class[] classes = classLookup.lookup().getClasses();

            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{
                    msg.getDescriptor()
            };

            Configuration[] configurations = new Configuration[]{
                    msg.getConfiguration()
            };

            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(descriptors, configurations);

            LogConfigurationEvent logConfigurationEvent = new LogConfigurationEvent(domain, msg.getDescriptor(), msg.getConfiguration());
            logConfigurationEvent.fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The only candidate class is SyslogService, fixed in code rather than looked up, and no
     * change event is fired after the bootstrap.
     */
    public synchronized void handle(SetSyslogServiceMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            Class[] classes = new Class[]{
                    SyslogService.class
            };

            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{
                    msg.getDescriptor()
            };

            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(descriptors);

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Every descriptor is verified before any class lookup or bootstrap. One rejected descriptor,
     * raised as PermissionException, ends the whole batch in an error reply and nothing is
     * started. The event fired carries all descriptors and configurations together.
     */
    public synchronized void handle(SetTransportServicesMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            verifyServices(msg.getDescriptors());

            TransportServiceClassLookup classLookup = new TransportServiceClassLookup(context);
            Class[] classes = classLookup.lookup().getClasses();

            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(msg.getDescriptors(), msg.getConfigurations());

            DomainTransportMetadataEvent event = new DomainTransportMetadataEvent(domain, msg.getDescriptors(), msg.getConfigurations());
            event.fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Candidate classes come from firing ManagerClassRegistrationEvent. All descriptors in the
     * message are started in one bootstrap call and then announced in one ResourceEvent.
     */
    public synchronized void handle(SetRestrictionServicesMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            ManagerClassRegistrationEvent evt1 = new ManagerClassRegistrationEvent(context);
            Class[] classes = evt1.fire().getClasses();

            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(msg.getDescriptors());

            ResourceEvent resourceEvent = new ResourceEvent(domain, msg.getDescriptors());
            resourceEvent.fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Candidate classes here are the types gathered by EventTypeCollector.
     */
    public synchronized void handle(SetEventServiceMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            EventTypeCollector eventTypeCollector = new EventTypeCollector(context);
            Class[] classes = eventTypeCollector.dispatch().getTypes();

            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{
                    msg.getDescriptor()
            };

            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(descriptors);

            ServiceDescriptorEvent changedEvent = new ServiceDescriptorEvent(domain, msg.getDescriptor());
            changedEvent.fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Candidate classes come from firing ClassRegistrationEvent.
     */
    public synchronized void handle(SetPasswordServiceMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());

            ClassRegistrationEvent evt1 = new ClassRegistrationEvent(context);
            Class[] classes = evt1.fire().getClasses();

            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{
                    msg.getDescriptor()
            };

            ServiceBootstrap bootstrap = new ServiceBootstrap(context, domain, classes);
            bootstrap.start(descriptors);

            ServiceDescriptorEvent serviceDescriptorEvent = new ServiceDescriptorEvent(domain, msg.getDescriptor());
            serviceDescriptorEvent.fire();

            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * A null descriptor is answered OK without dispatching anything. Otherwise ServiceNotification
     * is dispatched before RequestEvent, both for the same domain and descriptor.
     */
    public synchronized void handle(DeleteServiceMessage msg) {
        ServiceDescriptor descriptor = msg.getDescriptor();
        try {
            Domain domain = findDomain(msg.getDomainName());
            if (descriptor != null) {
                ServiceNotification evt1 = new ServiceNotification(domain, descriptor);
                evt1.dispatch();

                RequestEvent evt2 = new RequestEvent(context, domain, descriptor);
                evt2.dispatch();
            }
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            logger.log(Level.WARNING, STRINGS[1], t);
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * An equal new descriptor returns OK at once. Otherwise: the old descriptor, if any, gets a
     * ServiceNotification; the new service is created; the old descriptor then gets a
     * RequestEvent; a ServiceDescriptorEvent announces the new one; and a ServiceRequest is
     * dispatched for it only if the domain is already started. A null old descriptor skips both
     * old-descriptor steps.
     */
    public synchronized void handle(ReplaceServiceMessage msg) {
        ServiceDescriptor oldServiceDescriptor = msg.getOldDescriptor();
        ServiceDescriptor newServiceDescriptor = msg.getNewDescriptor();
        try {
            Domain domain = findDomain(msg.getDomainName());
            if (newServiceDescriptor.equals(oldServiceDescriptor)) {
                sendOk(msg.getConnection(), msg.getId());
                return;
            }
            if (oldServiceDescriptor != null) {
                ServiceNotification evt1 = new ServiceNotification(domain, oldServiceDescriptor);
                evt1.dispatch();
            }

            // An empty configuration array is passed here, whereas directory loading passes the
            // domain's collected configurations.
            ServiceCreateRequest evt2 = new ServiceCreateRequest(context, domain, newServiceDescriptor, new Configuration[0], false);
            evt2.execute();

            if (oldServiceDescriptor != null) {
                RequestEvent evt3 = new RequestEvent(context, domain, oldServiceDescriptor);
                evt3.dispatch();
            }
            new ServiceDescriptorEvent(domain, newServiceDescriptor).fire();

            if (domain.isStarted()) {
                ServiceRequest evt4 = new ServiceRequest(domain, newServiceDescriptor);
                evt4.dispatch();
            }
            sendOk(msg.getConnection(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Throwable t) {
            logger.log(Level.WARNING, STRINGS[17], t);
            sendError(msg.getConnection(), msg.getId(), STRINGS[0], t);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Gathers the default configurations through ConfigurationEvent and sends them back in a
     * DefaultConfigurationsMsg with the request's id.
     */
    public synchronized void handle(GetDefaultConfigurationsMsg msg) {
        ConfigurationEvent evt1 = new ConfigurationEvent(context).dispatch();
        new DefaultConfigurationsMsg(msg.getConnection(), msg.getId(), evt1.getConfigurations()).send();
        msg.setHandled();
    }

    @Override
    public String toString() {
        // Returns a fixed text from STRINGS, the same for every instance.
        return STRINGS[14];
    }

    /**
     * Succeeds if the root already is a directory; otherwise creates it with any missing parents.
     * If mkdirs fails, for example because a regular file already has that path, an IOException
     * naming the absolute path is thrown.
     */
    private void ensureRootDirectory() throws IOException {
        if (rootDirectory.isDirectory()) return;

        if (!rootDirectory.mkdirs()) {
            throw new IOException(STRINGS[13] + rootDirectory.getAbsolutePath());
        }
    }

    /**
     * These bindings are made once, on the manager's shared context; message bindings are added
     * per connection in handle(ConnectionEvent2).
     */
    private void bindHandlers() {
        context.bind(InitApplicationRequest.class, this);
        context.bind(StartApplicationRequest.class, this);
        context.bind(ApplicationDisposedEvent.class, this);
        context.bind(ServiceFileEvent.class, this);
        context.bind(ConnectionEvent2.class, this);
    }

    /**
     * Returns the directory for a domain name below rootDirectory, creating it when missing. Both
     * paths are made absolute and normalized before the check, so a name is judged by where it
     * lands. With root /srv/domains, 'a' gives /srv/domains/a and passes; '../a' normalizes to
     * /srv/a and is rejected; '.' normalizes to the root itself and is rejected by the equality
     * test. mkdir creates only the last level, so 'a/b' fails unless 'a' exists.
     */
    private File getDomainDirectory(String domainName) throws IOException {
        File domainFile = new File(rootDirectory, domainName);
        Path rootPath = rootDirectory.toPath().toAbsolutePath().normalize();
        Path domainPath = domainFile.toPath().toAbsolutePath().normalize();
        if (!domainPath.startsWith(rootPath) || domainPath.equals(rootPath)) {
            throw new IOException(STRINGS[9]);
        }
        if (domainFile.isDirectory()) return domainFile;

        if (!domainFile.mkdir()) {
            throw new IOException(STRINGS[9]);
        }

        return domainFile;
    }

    // Creates the domains listed in the descriptors file, then renames the file.
    private boolean restoreDomainsFromFile() {
        // With no file, returns false without touching anything, so init falls back to the
        // directory scan.
        if (!domainsFile.exists()) return false;
        DomainDescriptorStore store = new DomainDescriptorStore(domainsFile);
        // A failure of one domain is logged and skipped. A failure of the load itself returns
        // false, so init scans the directories instead.
        try {
            DomainDescriptor[] descriptors = store.load();
            for (int i = 0; i < descriptors.length; i++) {
                DomainDescriptor descriptor = descriptors[i];
                try {
                    createDomain(descriptor, true);
                } catch (Throwable t) {
                    logger.log(Level.WARNING, STRINGS[7], t);
                }
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, STRINGS[7], t);
            return false;
        } finally {
            // The rename runs in finally, so the file is moved aside after success, after
            // single-domain failures and after a failed load alike. The new name is the original
            // absolute path with the STRINGS[8] suffix appended.
            File newDomainsFile = new File(domainsFile.getAbsolutePath() + STRINGS[8]);
            domainsFile.renameTo(newDomainsFile);
        }

        return true;
    }

    /**
     * Each loadDomain call catches its own failures, so one broken directory does not stop the
     * others from loading.
     */
    private void loadDomainDirectories() {
        File[] files = listDomainDirectories();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            loadDomain(file);
        }
    }

    /**
     * Lists the root's entries accepted by DirectoryRegexFilter; an exception while listing is
     * logged and treated as no domains.
     */
    private File[] listDomainDirectories() {
        try {
            return rootDirectory.listFiles(new DirectoryRegexFilter());
        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[2], e);
            return new File[0];
        }
    }

    /**
     * Rebuilds a domain from its directory: the directory name becomes the domain name and the
     * description file gives its description. After ServiceEvent and LockEvent, the stored service
     * descriptors are gathered and merged with the defaults. Each one is then created with the
     * domain's collected configurations, and DomainAddedEvent is dispatched only after all of
     * them. A descriptor refused with AccessDeniedResult is logged at INFO and skipped; any other
     * exception aborts the domain.
     */
    private void loadDomain(File directory) {
        Domain domain = null;
        try {
            String description = readDescription(directory);
            domain = new Domain(context, directory.getName(), description);

            ServiceEvent event = new ServiceEvent(context, domain);
            event.dispatch();

            LockEvent lockEvent = new LockEvent(context);
            lockEvent.dispatch();

            DescriptorCollectionEvent event2 = new DescriptorCollectionEvent(context, domain);
            // Defaults are merged for every directory-loaded domain, so a domain whose stored list
            // lacks them still gets the three default services.
            ServiceDescriptor[] descriptors = withDefaultServices(event2.dispatch().getDescriptors());

            ConfigurationCollectionEvent configurationsRequest = new ConfigurationCollectionEvent(context, domain);
            Configuration[] configurations = configurationsRequest.dispatch().getConfigurations();

            for (int i = 0; i < descriptors.length; i++) {
                ServiceDescriptor descriptor = descriptors[i];
                try {
                    ServiceCreateRequest evt = new ServiceCreateRequest(context, domain, descriptor, configurations, true);
                    evt.execute();
                } catch (AccessDeniedResult e) {
                    logger.log(Level.INFO, STRINGS[6] + descriptor);
                }
            }

            DomainAddedEvent domainAddedEvent = new DomainAddedEvent(context, domain);
            domainAddedEvent.dispatch();
        } catch (Exception e) {
            logger.log(Level.WARNING, STRINGS[5], e);
            // domain is still null when reading the description or building the Domain fails, so
            // in that case there is nothing to destroy.
            if (domain != null) domain.destroy();
        }
    }

    // Appends each default service descriptor whose class is not yet present.
    private ServiceDescriptor[] withDefaultServices(ServiceDescriptor[] serviceDescriptors) {
        // Example: a list holding only a PasswordServiceDescriptor comes out as that descriptor,
        // then the shared default StatisticsServiceDescriptor, then the default
        // AccountTemplateServiceDescriptor. Originals come first and missing defaults follow in
        // DEFAULT_SERVICE_DESCRIPTORS order. A list already holding all three classes comes back
        // with the same elements.
        List list = CollectionTools.list(serviceDescriptors);
        for (int i = 0; i < DEFAULT_SERVICE_DESCRIPTORS.length; i++) {
            ServiceDescriptor defaultDescriptor = DEFAULT_SERVICE_DESCRIPTORS[i];
            Object found = Algorithms.find(list, new Instance(defaultDescriptor.getClass()));
            if (found == null) list.add(defaultDescriptor);
        }

        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    /**
     * Creates and persists a domain: writes its directory and description file, and starts the
     * descriptor's services with its configurations, merging the defaults only when restore is
     * true. It then dispatches ConfigurationUpdateEvent with those configurations and finally
     * DomainAddedEvent. A failure after the ServiceEvent destroys the domain and rethrows the same
     * exception to the caller.
     */
    private void createDomain(DomainDescriptor descriptor, boolean restore) throws Exception {
        Domain domain = new Domain(context, descriptor.getName(), descriptor.getDescription());
        // ServiceEvent is dispatched outside the try, so a failure in it is not followed by
        // destroy.
        ServiceEvent event = new ServiceEvent(context, domain);
        event.dispatch();

        try {
            LockEvent lockEvent = new LockEvent(context);
            lockEvent.dispatch();

            // getDomainDirectory runs inside the try, so a name resolving outside the root fails
            // here and the new domain is destroyed.
            File domainFile = getDomainDirectory(domain.getName());
            writeDescription(domain.getDescription(), domainFile);

            ServiceDescriptor[] descriptors = descriptor.getServiceDescriptors();
            if (restore) {
                descriptors = withDefaultServices(descriptors);
            }
            ServiceStarter starter = new ServiceStarter(context, domain);
            starter.startServices(descriptors, descriptor.getConfigurations());

            ConfigurationUpdateEvent configurationsUpdate = new ConfigurationUpdateEvent(context, domain, descriptor.getConfigurations());
            configurationsUpdate.dispatch();

            DomainAddedEvent domainAddedEvent = new DomainAddedEvent(context, domain);
            domainAddedEvent.dispatch();
        } catch (Exception e) {
            domain.destroy();
            throw e;
        }
    }

    /**
     * Overwrites the description file in the given domain directory; readDescription reads the
     * same file name with the same encoding.
     */
    private void writeDescription(String description, File domainFile) throws IOException {
        File descriptionFile = new File(domainFile, DESCRIPTOR_FILE_NAME);
        IOTools.writeFile(description, descriptionFile, DESCRIPTOR_ENCODING);
    }

    private String readDescription(File directory) throws IOException {
        File descriptionFile = new File(directory, DESCRIPTOR_FILE_NAME);
        return IOTools.readFile(descriptionFile, DESCRIPTOR_ENCODING);
    }

    private void startAllDomains() {
        Domain[] domains = loadDomains();
        for (int i = 0; i < domains.length; i++) {
            Domain domain = domains[i];
            domain.start();
        }
    }

    private void stopAllDomains() {
        Domain[] domains = loadDomains();
        for (int i = 0; i < domains.length; i++) {
            Domain domain = domains[i];
            domain.stop();
        }
    }

    /**
     * Verifies descriptors in array order. The first one whose verification throws
     * PermissionException stops the loop and leaves the later ones unchecked; an empty array
     * passes.
     */
    private void verifyServices(ServiceDescriptor[] descriptors) throws PermissionException {
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            TransportServiceVerificationEvent transportServiceVerificationEvent = new TransportServiceVerificationEvent(context, descriptor);
            transportServiceVerificationEvent.verify();
        }
    }

    /**
     * Converts each running service to its descriptor, keeping the same order, by dispatching a
     * DescriptorEvent; an empty array gives an empty result. The parameter context, which is the
     * domain here, shadows the field, so the event gets the manager's context as this.context and
     * the domain as the second argument.
     */
    private ServiceDescriptor[] toServiceDescriptors(EventContext context, Service[] services) throws HandleException {
        ServiceDescriptor[] ret = new ServiceDescriptor[services.length];
        for (int i = 0; i < services.length; i++) {
            Service service = services[i];
            DescriptorEvent evt = new DescriptorEvent(this.context, context, service);
            ret[i] = evt.dispatch().getDescriptor();
        }
        return ret;
    }

    // First step of decoding a string constant.
    private static char[] decodeChars(String arg) {
        // Only a one-character input is altered, by XOR-ing its single char with 0x51; inputs of
        // any other length come back unchanged. toCharArray returns a new array, so the later
        // in-place changes never touch the argument.
        char[] encodedChars = arg.toCharArray();
        if (encodedChars.length != 1) return encodedChars;

        encodedChars[0] ^= 0x51;
        return encodedChars;
    }

    // Second step of decoding a string constant: XOR with a five-value key.
    private static String decodeString(char[] encodedChars) {
        // Position i is XOR-ed with the key value at i % 5, cycling through the five values, so
        // positions 0, 5 and 10 use the first value and positions 4 and 9 the last. The array is
        // changed in place, and the result is interned, so equal constants share one String
        // instance.
        for (int i = 0, n = encodedChars.length; i < n; i++) {
            encodedChars[i] ^= (char) (i % 5 == 0 ? 2 : (i % 5 == 1 ? 20 : (i % 5 == 2 ? 2 : (i % 5 == 3 ? 26 : 81))));
        }
        return new String(encodedChars).intern();
    }

}
