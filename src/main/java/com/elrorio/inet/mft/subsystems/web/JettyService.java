/*
 * Runs the embedded Jetty server for the web transport and keeps it in step with its stored
 * WebConfiguration. actualStart reads the configuration, falling back to defaults, builds a Server
 * whose WebAppContext has its session handling wrapped by FlashUploadSessionHandler, adds HTTP and
 * HTTPS connectors as enabled, and starts it. The service binds to context events, and on each
 * management connection to get and set configuration messages. A set message stops the server,
 * swaps connectors if the configuration changed, persists it, restarts and broadcasts the change.
 * Building an HTTPS connector first rewrites keystoreFile through setupKeystore. EmailFileRequest
 * handling builds a URI into the web application for a service and descriptor.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.mft.EmailFileRequest;
import com.elrorio.inet.mft.common.KeyEntryProvider;
import com.elrorio.inet.mft.EmailFileRequestHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.server.WebConfigurationQuery;
import com.elrorio.inet.mft.management.server.HttpsSettingsChangedEvent;
import com.elrorio.inet.mft.management.server.WebConfigurationChangedEvent;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.inet.mft.management.server.SessionEvent;
import com.elrorio.inet.mft.management.server.WebConfigurationQueryHandler;
import com.elrorio.inet.mft.management.server.BaseManagerService;
import com.elrorio.inet.mft.management.server.ResultEventHandler;
import com.elrorio.inet.mft.management.server.ManagedTemplate;
import com.elrorio.inet.mft.management.server.ShutdownHandler;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.ArrayUtils;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public final class JettyService extends AbstractService<EventContext> implements UpdateHandler,
        ManagedTemplate, ShutdownHandler, WebConfigurationQueryHandler,
        GetWebConfigurationMsg$Handler, SetWebConfigurationMsg$Handler, ResultEventHandler, EmailFileRequestHandler {

    /**
     * One password protects the key store, its key entry and the truststore, since all three share
     * keystoreFile.
     */
    private static final String KEYSTORE_PASSWORD = decodeString(decodeChars(""));
    /**
     * Every cipher suite the JVM's default SSL factory supports; sent with each
     * WebConfigurationMsg reply alongside the configuration.
     */
    private static final String[] DEFAULT_CIPHER_SUITES =
            ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
    /**
     * Registered on every management connection in handle(ConnectionEvent2).
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetWebConfigurationMsg$Assembler(), new WebConfigurationMsg$Assembler(), new SetWebConfigurationMsg$Assembler()
    };
    private final DataFile<WebConfiguration> configurationFile;
    private final WebApplicationConfiguration applicationConfiguration;
    /**
     * Rewritten by setupKeystore each time an HTTPS connector is built, then used as both keystore
     * and truststore of that connector.
     */
    private final File keystoreFile;
    private final Logger logger;

    /**
     * Set by actualStart and replaced by each set message; handlers that read it rely on start
     * having run.
     */
    private WebConfiguration configuration;
    private Server server;
    /**
     * Connector currently added to server, or null when that protocol is disabled;
     * replaceConnector keeps the field and the server in step.
     */
    private Connector httpConnector;
    private Connector httpsConnector;

    public JettyService(DataFile<WebConfiguration> configurationFile,
                        WebApplicationConfiguration applicationConfiguration,
                        File keystoreFile) throws Exception {
        Assert.notNull(applicationConfiguration);
        this.applicationConfiguration = applicationConfiguration;

        Assert.notNull(keystoreFile);
        this.keystoreFile = keystoreFile;

        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;

        // decodedStrings is static and filled during class initialization, so it is ready here
        // although it is declared at the end of the class.
        logger = Logger.getLogger(decodedStrings[0]);

        // At CONFIG level this logs toString, where configuration, server and connectors are still
        // null.
        logServiceCreated();
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        // Both message types are bound per connection, so each management connection can query and
        // change the web configuration.
        context.bind(GetWebConfigurationMsg.class, this);
        context.bind(SetWebConfigurationMsg.class, this);
        BaseManagerService.registerAssemblers(context, ASSEMBLERS);
    }

    public void handle(ServiceEvent event) {
        // While attached, EmailFileRequests for the event's descriptor reach
        // handle(EmailFileRequest, EventContext).
        event.getDescriptor().attach(this, EmailFileRequest.class);
    }

    public void handle(SessionEvent event) {
        event.getDescriptor().detach(this, EmailFileRequest.class);
    }

    public synchronized void handle(WebConfigurationQuery loader) {
        try {
            // Failures are only logged, leaving the loader without a result.
            loader.setResult(configuration, applicationConfiguration.getLoginResources(), applicationConfiguration.getLogo());
        } catch (Exception e) {
            logErrorGettingWebConfiguration(e);
        }
    }

    public synchronized void handle(GetWebConfigurationMsg msg) {
        try {
            WebConfigurationMsg response = new WebConfigurationMsg(msg.getConnection(), msg.getId(),
                    configuration, DEFAULT_CIPHER_SUITES, applicationConfiguration.getLoginResources(),
                    applicationConfiguration.getLogo());
            // Any Throwable is logged, and the message is marked handled in finally whether or not
            // the reply went out.
            response.send();
        }
        catch (Throwable e) {
            logErrorGettingWebConfiguration(e);
        }
        finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(SetWebConfigurationMsg msg) {
        WebConfiguration newConfiguration = msg.getConfiguration();
        try {
            // The server stays stopped for the whole change, so connectors are swapped while
            // nothing is listening.
            server.stop();
            // With an unchanged configuration the existing connectors are kept, but the file,
            // resources and logo are still written.
            if (!configuration.equals(newConfiguration)) {
                httpConnector = replaceConnector(httpConnector, createHttpConnector(newConfiguration));
                httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(newConfiguration));
            }
            configurationFile.write(newConfiguration);
            applicationConfiguration.setLoginResources(msg.getResources());
            // An empty logo array keeps the current logo instead of clearing it.
            if (msg.getLogoData().length > 0) {
                applicationConfiguration.setLogo(msg.getLogoData());
            }
            configuration = newConfiguration;
            // By this point the file and the field already hold the new configuration; any
            // Throwable from these steps is logged and answered with sendError.
            server.start();
            new WebConfigurationChangedEvent(context, configuration, msg.getResources(), msg.getLogoData()).dispatch();
            BaseManagerService.sendOk(msg.getConnection(), msg.getId());
        }
        catch (Throwable e) {
            logErrorStartingServer(e);
            BaseManagerService.sendError(msg.getConnection(), msg.getId(), decodedStrings[3], e);
        }
        finally {
            msg.setHandled();
        }
    }

    @Override
    public void handle(HttpsSettingsChangedEvent event) {
        // Only an enabled HTTPS connector is rebuilt; rebuilding reruns setupKeystore, so the new
        // key and certificates land in keystoreFile before restart.
        if (!configuration.getHttpsEnabled()) {
            return;
        }
        try {
            server.stop();
            httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            server.start();
        }
        catch (Exception e) {
            logErrorStartingServer(e);
        }
    }

    @Override
    public boolean handle(EmailFileRequest request, EventContext context) throws RequestException {
        boolean illegalServerProperty = WebApplicationConfiguration.breakLoops;
        String address = request.getLabel();
        Integer port = request.getIndex();
        String serviceId = context.getName();
        String scheme = request.getDescriptor().getScheme();
        // The scheme is matched case-insensitively against a constant to pick the secure branch.
        boolean secure = decodedStrings[10].equalsIgnoreCase(scheme);
        // A request without a valid label takes both address and port from the configuration for
        // its scheme.
        if (!StringTools.isValidString(address)) {
            if (secure) {
                address = configuration.getHttpsAddress();
                port = configuration.getHttpsPort();
                if (illegalServerProperty) {
                    AbstractEvent.dispatchDepth++;
                    address = configuration.getHttpAddress();
                    port = configuration.getHttpPort();
                }
            } else {
                address = configuration.getHttpAddress();
                port = configuration.getHttpPort();
            }
        }
        // A label given without an index still gets the configured port of the chosen scheme.
        if (port == null) {
            port = secure ? configuration.getHttpsPort() : configuration.getHttpPort();
        }
        try {
            // The address is resolved through InetAddress, which may need a name lookup, and
            // replaced by its canonical host name. The service name and the descriptor id are
            // URL-encoded into the query, and the result is normalized before it is stored on the
            // request.
            URI url = new URI(scheme, null,
                    InetAddress.getByName(address).getCanonicalHostName(),
                    port,
                    applicationConfiguration.getUrlPath() + decodedStrings[13],
                    decodedStrings[8] + (URLEncoder.encode(serviceId,decodedStrings[12]))
                            + decodedStrings[9] + (URLEncoder.encode(request.getDescriptor().getId(),decodedStrings[12])), null
            ).normalize();
            request.setUri(url);
            return true;
        }
        catch (UnknownHostException e) {
            // A host that cannot be resolved gets its own message; any other failure, such as bad
            // URI syntax or an unsupported encoding, falls to the general case below.
            throw new RequestException(request, decodedStrings[11], e);
        }
        catch (Exception e) {
            throw new RequestException(request, decodedStrings[7], e);
        }
    }

    @Override
    public String toString() {
        // Used by the CONFIG-level log lines when the service is created and started.
        return decodedStrings[21] +
                configurationFile +
                decodedStrings[19] + applicationConfiguration +
                decodedStrings[17] + keystoreFile +
                decodedStrings[22] + configuration +
                decodedStrings[20] + server +
                decodedStrings[18] + httpConnector +
                decodedStrings[16] + httpsConnector +
                '}';
    }

    //
    //  PROTECTED :: AbstractService IMPLEMENTATION
    //

    @Override
    protected void actualStart() throws Exception {
        // restoreConfiguration never throws, so start always has a configuration.
        configuration = restoreConfiguration();
        server = new Server();
        // Handlers are bound before the connectors are built, so they stay registered even if the
        // server fails to start.
        attach();
        WebAppContext context = createWebAppContext();
        this.server.setHandler(context);
        // Jetty stops the server from a JVM shutdown hook, and responses leave out the server
        // version header.
        this.server.setStopAtShutdown(true);
        this.server.setSendServerVersion(false);
        try {
            // Both connector fields are null on first start, so replaceConnector only adds.
            httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
            httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            this.server.start();
            logServiceStarted();
        }
        catch (Exception e) {
            // The failure is logged but not rethrown, so actualStart returns normally with the
            // server possibly not running.
            logErrorStartingService(e);
        }
    }

    @Override
    protected void actualStop() {
        // Handlers are unbound before the server stops, so no event or message reaches a server
        // that is shutting down.
        detach();
        stopServer();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    //
    //  PRIVATE
    //

    private WebConfiguration restoreConfiguration() {
        try {
            // Any read failure, including a missing file, yields a default WebConfiguration.
            return configurationFile.read();
        }
        catch (Exception e) {
            return new WebConfiguration();
        }
    }

    private WebAppContext createWebAppContext() {
        // Serves the web module at the module path under the configured URL path.
        WebAppContext context = new WebAppContext(applicationConfiguration.getModulePath(), applicationConfiguration.getUrlPath());
        FlashUploadSessionHandler flashUploadHandler = new FlashUploadSessionHandler();
        flashUploadHandler.setUrl(applicationConfiguration.getUrlPath());
        // Chain: context, then FlashUploadSessionHandler, then the context's own session handler.
        // The upload handler sets the requested session id before the session handler reads it.
        flashUploadHandler.setHandler(context.getSessionHandler());
        context.setHandler(flashUploadHandler);
        context.setTempDirectory(new File(applicationConfiguration.getTempPath()));
        // Gives the web application access to this service's event context.
        context.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(this.context));
        return context;
    }

    private void attach() {
        context.bind(ConnectionEvent2.class, this);
        context.bind(ServiceEvent.class, this);
        context.bind(SessionEvent.class, this);
        context.bind(WebConfigurationQuery.class, this);
        context.bind(HttpsSettingsChangedEvent.class, this);
    }

    private void detach() {
        // Mirrors attach, one unbind for each event type bound there.
        context.unbind(ConnectionEvent2.class, this);
        context.unbind(ServiceEvent.class, this);
        context.unbind(SessionEvent.class, this);
        context.unbind(WebConfigurationQuery.class, this);
        context.unbind(HttpsSettingsChangedEvent.class, this);
    }

    private void stopServer() {
        try {
            server.stop();
        }
        catch (Exception e) {
            logErrorStoppingServer(e);
        }
    }

    private Connector createHttpConnector(WebConfiguration configuration) throws Exception {
        // Null stands for a disabled protocol; replaceConnector accepts it and removes the old
        // connector.
        if (!configuration.getHttpEnabled()) {
            return null;
        }
        SocketConnector http = new SocketConnector();
        http.setHost(configuration.getHttpAddress());
        http.setPort(configuration.getHttpPort());
        setupServerName(http,configuration);
        return http;
    }

    private Connector createHttpsConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpsEnabled()) {
            return null;
        }
        SslSocketConnector https = new SslSocketConnector();
        https.setHost(configuration.getHttpsAddress());
        https.setPort(configuration.getHttpsPort());
        setupServerName(https, configuration);
        // The key store is written before the connector is given its paths, so the file is ready
        // when the server starts and loads it.
        setupKeystore(configuration.getKeyAlias());
        https.setKeystore(keystoreFile.getAbsolutePath());
        https.setPassword(KEYSTORE_PASSWORD);
        https.setKeyPassword(KEYSTORE_PASSWORD);
        https.setTruststore(keystoreFile.getAbsolutePath());
        https.setTrustPassword(KEYSTORE_PASSWORD);
        https.setNeedClientAuth(configuration.isClientCertificateRequired());
        // A null list keeps Jetty's default exclusions.
        if (configuration.getExcludedCiphers() != null) {
            https.setExcludeCipherSuites(configuration.getExcludedCiphers());
        }
        return https;
    }

    /**
     * Returns the new connector so callers store it. For example, disabling HTTPS removes the old
     * connector and stores null.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector != null) {
            server.removeConnector(oldConnector);
        }
        if (newConnector != null) {
            server.addConnector(newConnector);
        }
        return newConnector;
    }

    @SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
    private void setupKeystore(String keyAlias) throws Exception {
        char[] keyStorePassword = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStoreTools.create(decodedStrings[4], "", null);
        KeyEntryProvider keyEntryProvider = new KeyEntryProvider(context, keyAlias).load();
        keyStore.setKeyEntry(keyAlias, keyEntryProvider.getPrivateKey(),keyStorePassword,keyEntryProvider.getCertificateChain());
        // Dispatching the event collects the known certificates; a null map adds none.
        CertificateMap certificates = new KeyStoreEvent(context).dispatch().getCertificates();
        if (certificates != null) {
            addCertificates(certificates, keyStore, keyAlias);
        }
        // Writes with the same password the connector is given for keystore and truststore.
        JCE.keyStoreFile(new FileSource(keystoreFile), KEYSTORE_PASSWORD).write(keyStore);
    }

    private void setupServerName(SocketConnector connector, WebConfiguration configuration) {
        String serverName = configuration.getServerName();
        // Only a valid server name changes the connector: forwarded-header handling is turned on,
        // the three forwarded header names are set, and the host header is fixed to that name.
        if (StringTools.isValidString(serverName)) {
            connector.setForwarded(true);
            connector.setForwardedForHeader("");
            connector.setForwardedHostHeader("");
            connector.setForwardedServerHeader("");
            connector.setHostHeader(serverName);
        }
    }

    private void addCertificates(CertificateMap certificates, KeyStore keyStore, String keyAlias)
            throws KeyStoreException {
        boolean loopDetected = WebApplicationConfiguration.breakLoops;
        String[] aliases = certificates.getAliases();
        for (String alias : aliases) {
            Certificate certificate = certificates.get(alias).getCertificate();
            // A certificate whose alias equals keyAlias is renamed, so it does not overwrite the
            // private key entry.
            if (alias.equals(keyAlias)) {
                alias = getUniqueCertificateAlias(alias, aliases);
            }
            keyStore.setCertificateEntry(alias, certificate);
            if (loopDetected) {
               break;
            }
        }
    }

    private String getUniqueCertificateAlias(String basicAlias, String[] aliases) {
        // Tries suffixes 0, 1, 2 and so on. For example, "web" with "web0" already among the
        // aliases returns "web1". Only the given aliases are checked, and the loop ends because
        // the array is finite.
        for (int i = 0; ; i++) {
            if (!ArrayUtils.contains(aliases, basicAlias + i)) {
                return basicAlias + i;
            }
        }
    }

    /////////////////////////////
    //        LOGGING          //
    /////////////////////////////

    private void logServiceCreated() {
        // The isLoggable checks keep toString and message building from running when the level is
        // off.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, decodedStrings[6]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logErrorGettingWebConfiguration(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, decodedStrings[15], error);
        }
    }

    private void logErrorStartingServer(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, decodedStrings[24], error);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, decodedStrings[5]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logErrorStartingService(Exception error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, decodedStrings[1], error);
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, decodedStrings[2]);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, decodedStrings[23]);
        }
    }

    private void logErrorStoppingServer(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, decodedStrings[14], e);
        }
    }
    /**
     * Code throughout picks entries by index for logger name, log messages, URI parts and error
     * text, so the order of entries must stay as it is.
     */
    private static final String[] decodedStrings={
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars("")),
            JettyService.decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        // A one-character input gets one extra XOR before decodeString; inputs of any other length
        // pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // XOR-decodes the characters in place with a five-value repeating key
    private static String decodeString(char[] chars) {
        int iChar = chars.length;
        for (int i = 0; iChar > i; i++) {
            int position = i;
            int key;
            // The key repeats every five characters: for example, position 9 uses the default case
            // because 9 % 5 = 4.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        // intern returns the canonical instance, so equal decoded strings share one object.
        String interned = new String(chars).intern();
        return interned;
    }
}
