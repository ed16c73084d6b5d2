package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UserPasswordChangeHandler;
import com.elrorio.inet.mft.transport.AccountAuthHandler;
import com.elrorio.inet.mft.transport.BaseEventHandler;
import com.elrorio.inet.mft.transport.EventForwarder;
import com.elrorio.inet.mft.transport.FileSystemEventHandler;
import com.elrorio.inet.mft.transport.UserConnectionHandler;
import com.elrorio.inet.mft.transport.UserLoginHandler;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.ManageKeystoreHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.UploadFormMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetPasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.HttpService$Exporter;
import com.elrorio.inet.mft.transport.web.storage.HttpService$Importer;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SearchMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Domain service factory of the web client: creates the HttpService of a domain configured with a
 * {@link HttpServiceDescriptor}, from the descriptor and the domain's {@link HttpConfiguration}; the
 * e-mailed file links of each domain are kept in a data file of the given factory.
 */
public class WebApplicationServiceFactory extends AbstractServiceFactory implements ConfigurationClassesEvent.Handler, TransportServiceClassLookup.Handler,
        ConfigurationHandler {

    private final DataFileFactory<EmailFileDescriptor[], String> emailFileFactory;
    private final String fileName;

    public WebApplicationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory,
                                        DataFileFactory emailFileFactory, String contextPath, String fileName) {
        super(context, name, dataFileFactory);
        Assert.notNull(emailFileFactory);
        this.emailFileFactory = emailFileFactory;
        this.fileName = fileName;
        bindEvents();
        context.bind(TransportServiceClassLookup.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationClassesEvent.class, this);
    }

    public synchronized void handle(ConfigurationClassesEvent event) {
        registerClass(event, HttpConfiguration.class);
    }

    public synchronized void handle(ServiceCreateRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            checkPermission(event, HttpService.class);

            HttpServiceDescriptor descriptor = (HttpServiceDescriptor) event.getDescriptor();
            HttpConfiguration configuration = findConfiguration(event.getConfigurations());
            DataFile<EmailFileDescriptor[]> emailFile = emailFileFactory.create(new File(event.getDomain().getName(), fileName).getPath());
            HttpService service = new HttpService(event.getDomain(), new Importer(descriptor, configuration, emailFile));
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
        if (!HttpService.class.equals(event.getService().getClass())) {
            return;
        }
        final HttpServiceDescriptor descriptor = new HttpServiceDescriptor();
        ((HttpService) event.getService()).export(new HttpService$Exporter() {
            public void setHttpAllowed(boolean httpAllowed) {
                descriptor.setHttpAllowed(httpAllowed);
            }

            public void setHttpsAllowed(boolean httpsAllowed) {
                descriptor.setHttpsAllowed(httpsAllowed);
            }
        });
        event.setDescriptor(descriptor);
    }

    // the default configuration, which a domain without one of its own is served with
    public void handle(ConfigurationEvent event) {
        event.addConfiguration(findConfiguration(null));
    }

    public void handle(TransportServiceClassLookup lookup) {
        lookup.addServiceClass(HttpService.class);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, HttpServiceDescriptor.class, HttpService.class);
    }

    // the web client's message handlers: each one registers its messages on every new web session
    private static void bindHandlers(HttpService service, Domain domain) {
        UpdateHandler[] handlers = new UpdateHandler[] {
            new CwdMessageHandler(), new ListMessageHandler(), new DownloadMessageHandler(), new UploadMessageHandler(),
            new DeleteMessageHandler(), new RenameMessageHandler(), new MakeDirMessageHandler(), new SearchMessageHandler(),
            new EmailFileMessageHandler(), new SwitchUiMessageHandler(), new LogoutHandler(), new ManageAccountHandler(),
            new ManageUsersHandler(), new ManageVirtualPathsHandler(), new ChangePasswordHandler(), new ResetPasswordHandler(), new ManageKeystoreHandler(),
            new DocumentViewerMessageHandler(), new UploadFormMessageHandler()
        };
        for (UpdateHandler handler : handlers) {
            service.bind(ConnectionEvent2.class, handler);
        }
        for (UpdateHandler handler : transportHandlers(domain)) {
            service.bind(ConnectionEvent2.class, handler);
        }
    }

    // the domain's handlers of the session's connection, login, password and file events, as on the FTP/SFTP sessions
    // (the web sessions here, the WebDAV and applet sessions of WebContextServiceFactory)
    static UpdateHandler[] transportHandlers(Domain domain) {
        return new UpdateHandler[] {
            new UserConnectionHandler(domain), new BaseEventHandler(domain), new UserLoginHandler(domain), new AccountAuthHandler(domain),
            new UserPasswordChangeHandler(domain), new FileSystemEventHandler(domain), new EventForwarder(domain)
        };
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return HttpServiceDescriptor.class.equals(d.getClass());
    }

    private static HttpConfiguration findConfiguration(Configuration[] configurations) {
        if (configurations != null) {
            for (Configuration configuration : configurations) {
                if (configuration instanceof HttpConfiguration) {
                    return (HttpConfiguration) configuration;
                }
            }
        }
        return new HttpConfiguration();
    }

    static Map<String, TaggedProperties> toLanguageMap(TaggedProperties[] languages) {
        Map<String, TaggedProperties> map = new HashMap<String, TaggedProperties>();
        if (languages != null) {
            for (TaggedProperties language : languages) {
                map.put(language.getTag(), language);
            }
        }
        return map;
    }

    private static final class Importer implements HttpService$Importer {

        private final HttpServiceDescriptor descriptor;
        private final HttpConfiguration configuration;
        private final DataFile<EmailFileDescriptor[]> emailFile;

        Importer(HttpServiceDescriptor descriptor, HttpConfiguration configuration, DataFile<EmailFileDescriptor[]> emailFile) {
            this.descriptor = descriptor;
            this.configuration = configuration;
            this.emailFile = emailFile;
        }

        public boolean getHttpAllowed() {
            return descriptor.getHttpAllowed();
        }

        public boolean getHttpsAllowed() {
            return descriptor.getHttpsAllowed();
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

        public boolean getShowButtonsShortcuts() {
            return configuration.getShowButtonsShortcuts();
        }

        public boolean getShowSearch() {
            return configuration.getShowSearch();
        }

        public long getConnectionTimeout() {
            return configuration.getConnectionTimeout();
        }

        public Map<String, TaggedProperties> getLanguages() {
            return toLanguageMap(configuration.getLanguages());
        }

        public Map<String, byte[]> getIcons() {
            Map<String, byte[]> icons = new HashMap<String, byte[]>();
            if (configuration.getLogo() != null) {
                icons.put(HttpConfiguration.LOGO_PIC, configuration.getLogoBytes());
            }
            return icons;
        }

        public AutoLogoutTimeout getAutoLogoutTimeout() {
            return configuration.getAutoLogoutTimeout();
        }

        public boolean getShowTransferType() {
            return configuration.getShowTransferType();
        }

        public boolean getDocumentViewerEnabled() {
            return configuration.getDocumentViewerEnabled();
        }

        public boolean getUseFlashUploadComponent() {
            return configuration.getUseFlashUploadComponent();
        }

        public List<Form> getUploadForms() {
            Form[] forms = configuration.getUploadForms();
            return forms == null ? new ArrayList<Form>() : Arrays.asList(forms);
        }

        public DataFile<EmailFileDescriptor[]> getEmailTransferDataFile() {
            return emailFile;
        }
    }
}
