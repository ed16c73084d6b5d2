package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService$Exporter;
import com.elrorio.inet.mft.transport.web.storage.WebDavService$Importer;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Domain service factory of WebDAV: creates the WebDavService of a domain configured with a
 * {@link WebDavServiceDescriptor}, from the descriptor and the domain's {@link WebDavConfiguration}.
 */
public class WebContextServiceFactory extends AbstractServiceFactory implements ConfigurationClassesEvent.Handler, TransportServiceClassLookup.Handler,
        ConfigurationHandler {

    public WebContextServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory,
                                    String contextPath, String fileName) {
        super(context, name, dataFileFactory);
        bindEvents();
        context.bind(TransportServiceClassLookup.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationClassesEvent.class, this);
    }

    public synchronized void handle(ConfigurationClassesEvent event) {
        registerClass(event, WebDavConfiguration.class);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, WebDavService.class);

            WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor) event.getDescriptor();
            WebDavConfiguration configuration = findConfiguration(event.getConfigurations());
            WebDavService service = new WebDavService(event.getDomain(), new Importer(descriptor, configuration));
            bindHandlers(service, event.getDomain());
            event.setService(service);
        } catch (PermissionException e) {
            event.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!WebDavService.class.equals(event.getService().getClass())) {
            return;
        }
        final WebDavServiceDescriptor descriptor = new WebDavServiceDescriptor();
        ((WebDavService) event.getService()).export(new WebDavService$Exporter() {
            public void setHttpAllowed(boolean allowed) {
                descriptor.setHttpAllowed(allowed);
            }

            public void setHttpsAllowed(boolean allowed) {
                descriptor.setHttpsAllowed(allowed);
            }

            public void setAppletAllowed(boolean allowed) {
            }
        });
        event.setDescriptor(descriptor);
    }

    // the default configuration, which a domain without one of its own is served with
    public void handle(ConfigurationEvent event) {
        event.addConfiguration(findConfiguration(null));
    }

    public void handle(TransportServiceClassLookup lookup) {
        lookup.addServiceClass(WebDavService.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, WebDavServiceDescriptor.class, WebDavService.class);
    }

    // the WebDAV method handlers on the service's own sessions, the web page handlers on its applet sessions
    private static void bindHandlers(WebDavService service, Domain domain) {
        UpdateHandler[] handlers = new UpdateHandler[] {
            new OptionsMsgHandler(), new PropfindMsgHandler(), new ProppatchMsgHandler(), new GetMsgHandler(), new PutMsgHandler(),
            new DeleteMsgHandler(), new MkcolMsgHandler(), new CopyMsgHandler(), new MoveMsgHandler()
        };
        for (UpdateHandler handler : handlers) {
            service.bind(ConnectionEvent2.class, handler);
        }
        // the domain's handlers of the session's connection, login, password and file events, on the WebDAV and applet sessions
        for (UpdateHandler handler : WebApplicationServiceFactory.transportHandlers(domain)) {
            service.bind(ConnectionEvent2.class, handler);
            service.bindAppletSessionEvent(ConnectionEvent2.class, handler);
        }
        service.bindAppletSessionEvent(ConnectionEvent2.class, new AppletUiMsgHandler());
        service.bindAppletSessionEvent(ConnectionEvent2.class, new RefreshMsgHandler());
        service.bindAppletSessionEvent(ConnectionEvent2.class, new SwitchUiMsgHandler());
        // the applet page's logout (the session's redirection URL), account link and document viewer
        service.bindAppletSessionEvent(ConnectionEvent2.class, new LogoutHandler());
        service.bindAppletSessionEvent(ConnectionEvent2.class, new ManageAccountHandler());
        service.bindAppletSessionEvent(ConnectionEvent2.class, new DocumentViewerMessageHandler());
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return WebDavServiceDescriptor.class.equals(d.getClass());
    }

    private static WebDavConfiguration findConfiguration(Configuration[] configurations) {
        if (configurations != null) {
            for (Configuration configuration : configurations) {
                if (configuration instanceof WebDavConfiguration) {
                    return (WebDavConfiguration) configuration;
                }
            }
        }
        return new WebDavConfiguration();
    }

    private static final class Importer implements WebDavService$Importer {

        private final WebDavServiceDescriptor descriptor;
        private final WebDavConfiguration configuration;

        Importer(WebDavServiceDescriptor descriptor, WebDavConfiguration configuration) {
            this.descriptor = descriptor;
            this.configuration = configuration;
        }

        public boolean getHttpAllowed() {
            return descriptor.getHttpAllowed();
        }

        public boolean getHttpsAllowed() {
            return descriptor.getHttpsAllowed();
        }

        public boolean getAppletAllowed() {
            return configuration.getAppletAllowed();
        }

        public String getRedirectionUrl() {
            return configuration.getRedirectionUrl();
        }

        public boolean getShowLoginInfo() {
            return configuration.getShowLoginInfo();
        }

        public boolean getShowAccountLink() {
            return configuration.getShowAccountLink();
        }

        public Map<String, TaggedProperties> getLanguages() {
            return WebApplicationServiceFactory.toLanguageMap(configuration.getLanguages());
        }

        public Map<String, byte[]> getIcons() {
            Map<String, byte[]> icons = new HashMap<String, byte[]>();
            if (configuration.getLogo() != null) {
                icons.put(WebDavConfiguration.LOGO_PIC, configuration.getLogoBytes());
            }
            return icons;
        }

        public boolean getDocumentViewerEnabled() {
            return configuration.getDocumentViewerEnabled();
        }
    }
}
