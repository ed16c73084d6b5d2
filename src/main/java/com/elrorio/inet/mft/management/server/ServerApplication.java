/*
 * Starts a server that serves web content, indexes documents for search, and registers SFTP, FTP
 * and WebDAV resource factories. main registers the BouncyCastle provider, sets up logging and
 * default SSL parameters, and creates the root and data directories. It then constructs and starts
 * one ServerApplication, logging and exiting with status 1 if any of that fails. The constructor
 * creates and starts core services in a fixed order, each reading its files through one shared
 * TransactedFileSourceFactory, some of them wrapped in an EncipheredSource keyed by a password or
 * a key and IV. It then constructs handlers, guards and service factories against this event
 * context and fires InitApplicationRequest. start() starts failover, fires
 * StartApplicationRequest, schedules two daemon timers, starts server management and verifies the
 * license, while a shutdown hook and the package-private dispose() handle teardown.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.MacAlgorithm;
import com.elrorio.inet.ZlibFlags;
import com.elrorio.inet.DhKeyExchangeHandler;
import com.elrorio.inet.NullCipher;
import com.elrorio.inet.NullCompression;
import com.elrorio.inet.NullMac;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.SftpResourceFactory;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.account.AccountAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.custom.CustomAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAccessAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ldap.LDAPAccessAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ldap.LDAPAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceFactory;
import com.elrorio.inet.mft.subsystems.dbdriver.DBDriverService;
import com.elrorio.inet.mft.subsystems.dbdriver.DriversFile;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerService;
import com.elrorio.inet.mft.subsystems.keys.KeystoreService;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.mft.subsystems.quota.AccountQuotaService;
import com.elrorio.inet.mft.subsystems.reporting.ReportingServiceFactory;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.subsystems.searching.lucene.FSDirectoryManager;
import com.elrorio.inet.mft.subsystems.searching.lucene.LuceneEngine;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimeContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimetypesMapFile;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.PDFBoxContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.POIContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.RTFContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.TextContentProvider;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsServiceFactory;
import com.elrorio.inet.mft.subsystems.triggers.TriggerServiceFactory;
import com.elrorio.inet.mft.subsystems.web.JettyService;
import com.elrorio.inet.mft.subsystems.web.WebApplicationConfiguration;
import com.elrorio.inet.mft.subsystems.web.WebConfigurationFile;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.inet.KeyParams;
import com.elrorio.pgp.PGPKeystoreFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.ApplicationStoppedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.keystore.SshPublicKeyString;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.DataSourceFile;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import com.elrorio.util.service.Service;
import com.elrorio.DigitalSigner;
import com.elrorio.RecordDataFile;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Serves as the EventContext that every service is started with and every handler, guard and
 * factory is constructed against, so the fire() and post() calls in this class dispatch through
 * it.
 */
public class ServerApplication extends CommonEventContext {

    /**
     * Seed passed through toXorChars and then xorDecode to build the path and name constants
     * below. All of them are computed during static initialization, before main runs.
     */
    private static final String emptyString = "";
    /**
     * Created by createDirectories and passed as the second argument of the
     * TransactedFileSourceFactory that every getTransactedSource overload draws from.
     */
    private static final String rootDirectory =           xorDecode(toXorChars(emptyString));
    private static final String dataDirectory =           xorDecode(toXorChars(emptyString));
    private static final String eventName =               xorDecode(toXorChars(emptyString));
    private static final String webRootName =             xorDecode(toXorChars(emptyString));
    private static final String dataStoreName =           xorDecode(toXorChars(emptyString));
    private static final String indexDirectory =          xorDecode(toXorChars(emptyString));
    private static final String documentRoot =            xorDecode(toXorChars(emptyString));
    private static final String dbDriversFile =           xorDecode(toXorChars(emptyString));
    private static final String licenseFile =             xorDecode(toXorChars(emptyString));
    private static final String licenseStateFile =        xorDecode(toXorChars(emptyString));
    private static final String certificateMapFile =      xorDecode(toXorChars(emptyString));
    private static final String publicKeyMapFile =        xorDecode(toXorChars(emptyString));
    private static final String keyPairMapFile =          xorDecode(toXorChars(emptyString));
    private static final String pgpKeystoreFile =         xorDecode(toXorChars(emptyString));
    private static final String webConfigFile =           xorDecode(toXorChars(emptyString));
    private static final String webDirectory =            xorDecode(toXorChars(emptyString));
    private static final String domainsFileName =         xorDecode(toXorChars(emptyString));
    private static final String configurationFile =       xorDecode(toXorChars(emptyString));
    private static final String propertiesFile =          xorDecode(toXorChars(emptyString));
    private static final String managerConfigFile =       xorDecode(toXorChars(emptyString));
    private static final String keystoreFile =            xorDecode(toXorChars(emptyString));
    private static final String accountQuotaFile =        xorDecode(toXorChars(emptyString));
    private static final String sslParameters =           xorDecode(toXorChars(emptyString));
    private static final String userDataFile =            xorDecode(toXorChars(emptyString));
    private static final String failoverFile =            xorDecode(toXorChars(emptyString));
    private static final String failoverInstance =        xorDecode(toXorChars(emptyString));
    private static final String resetPasswordFile =       xorDecode(toXorChars(emptyString));
    private static final String logConfigFile =           xorDecode(toXorChars(emptyString));
    private static final String productName =             xorDecode(toXorChars(emptyString));
    /**
     * Handed to LicenseManagerService as its default license, built from productName and two more
     * decoded strings, with null for the last two arguments.
     */
    private static final LicenseInfo defaultLicense =     new LicenseInfo(productName, xorDecode(toXorChars(emptyString)), xorDecode(toXorChars(emptyString)), null, null);

    /**
     * Passed to LicenseManagerService next to serviceConfigs. It is a separate
     * DefaultServicePolicy instance from the one stored in that map.
     */
    private static final ServiceConfig defaultConfig = new DefaultServicePolicy();

    /**
     * Each key and IV pair below is paired with exactly one call site. failover goes to
     * failoverFile, quota to accountQuotaFile, userData to userDataFile and reset to
     * resetPasswordFile. config is used for both configurationFile and propertiesFile, and factory
     * is used for the shared XMLFileFactory in initServiceFactories. sftp is used for the second
     * XMLFileFactory given to WebApplicationServiceFactory.
     */
    private static final byte[] failoverKey =      new byte[] {};
    private static final byte[] failoverIv =       new byte[] {};
    private static final byte[] sftpKey =          new byte[] {};
    private static final byte[] sftpIv =           new byte[] {};
    private static final byte[] quotaKey =         new byte[] {};
    private static final byte[] quotaIv =          new byte[] {};
    private static final byte[] configKey =        new byte[] {};
    private static final byte[] configIv =         new byte[] {};
    private static final byte[] factoryKey =       new byte[] {};
    private static final byte[] factoryIv =        new byte[] {};
    private static final byte[] userDataKey =      new byte[] {};
    private static final byte[] userDataIv =       new byte[] {};
    private static final byte[] resetKey =         new byte[] {};
    private static final byte[] resetIv =          new byte[] {};

    /**
     * Passed through unchanged as the appletLicenseKey argument of LicenseManagerService.
     */
    private static final String appletLicenseKey = xorDecode(toXorChars(emptyString));

    /**
     * Second seed, used the same way as emptyString for the web, service-name, password and logger
     * constants that follow.
     */
    private static final String emptyText = "";
    private static final String webContext =        xorDecode(toXorChars(emptyText));
    private static final String webAppDir =         xorDecode(toXorChars(emptyText));
    private static final String webLogDir =         xorDecode(toXorChars(emptyText));
    private static final String webTempDir =        xorDecode(toXorChars(emptyText));

    private static final String serverName =        xorDecode(toXorChars(emptyText));
    private static final String accountAuthName =   xorDecode(toXorChars(emptyText));
    private static final String dbAccessAuthName =  xorDecode(toXorChars(emptyText));
    private static final String dbAuthName =        xorDecode(toXorChars(emptyText));
    private static final String ldapAccessName =    xorDecode(toXorChars(emptyText));
    private static final String ldapAuthName =      xorDecode(toXorChars(emptyText));
    private static final String customAuthName =    xorDecode(toXorChars(emptyText));
    private static final String pamAuthName =       xorDecode(toXorChars(emptyText));
    private static final String ntlmName =          xorDecode(toXorChars(emptyText));
    private static final String externalAuthName =  xorDecode(toXorChars(emptyText));
    private static final String delegatedAuthName = xorDecode(toXorChars(emptyText));
    private static final String syslogName =        xorDecode(toXorChars(emptyText));
    private static final String eventLogName =      xorDecode(toXorChars(emptyText));
    private static final String eventArchiveName =  xorDecode(toXorChars(emptyText));
    private static final String eventNotificationName = xorDecode(toXorChars(emptyText));
    private static final String sftpName =          xorDecode(toXorChars(emptyText));
    private static final String webAppName =        xorDecode(toXorChars(emptyText));
    private static final String webContextServiceName = xorDecode(toXorChars(emptyText));
    private static final String triggerName =       xorDecode(toXorChars(emptyText));
    private static final String reportingName =     xorDecode(toXorChars(emptyText));
    private static final String resourceName =      xorDecode(toXorChars(emptyText));
    private static final String domainSettingsName = xorDecode(toXorChars(emptyText));
    private static final String sessionServiceName = xorDecode(toXorChars(emptyText));
    private static final String transferName =      xorDecode(toXorChars(emptyText));
    private static final String accessName =        xorDecode(toXorChars(emptyText));
    private static final String connectionName =    xorDecode(toXorChars(emptyText));
    private static final String listenerName =      xorDecode(toXorChars(emptyText));
    private static final String gatewayName =       xorDecode(toXorChars(emptyText));
    private static final String hostName =          xorDecode(toXorChars(emptyText));
    private static final String jobName =           xorDecode(toXorChars(emptyText));
    private static final String keyName =           xorDecode(toXorChars(emptyText));
    private static final String folderName =        xorDecode(toXorChars(emptyText));
    private static final String monitorName =       xorDecode(toXorChars(emptyText));
    private static final String limitName =         xorDecode(toXorChars(emptyText));
    private static final String virtualPathName =   xorDecode(toXorChars(emptyText));
    private static final String statisticsName =    xorDecode(toXorChars(emptyText));
    private static final String notificationName =  xorDecode(toXorChars(emptyText));
    private static final String pfName =            xorDecode(toXorChars(emptyText));

    private static final String sessionName =       xorDecode(toXorChars(emptyText));
    /**
     * Each password below enciphers one transacted source in createKeystoreService.
     * keystorePassword is also reused by JCE.keyStoreFile, ServerManagementService and
     * FailoverServiceManager.
     */
    private static final String keystorePassword =  xorDecode(toXorChars(emptyText));
    private static final String certificatePassword = xorDecode(toXorChars(emptyText));
    private static final String publicKeyPassword = xorDecode(toXorChars(emptyText));
    private static final String keyPairPassword =   xorDecode(toXorChars(emptyText));
    private static final String pgpPassword =       xorDecode(toXorChars(emptyText));
    private static final String loggerName =        xorDecode(toXorChars(emptyText));
    private static final String baseUrl =           xorDecode(toXorChars(emptyText));

    /**
     * Built by CollectionTools.map from a six-entry key array and a six-entry ServiceConfig array,
     * then handed to LicenseManagerService. The two arrays must stay the same length when an entry
     * is added or removed.
     */
    private static final Map<String, ServiceConfig> serviceConfigs = CollectionTools.map(
            CollectionTools.array(
        xorDecode(toXorChars(emptyText)),
        xorDecode(toXorChars(emptyText)),
        xorDecode(toXorChars(emptyText)),
        xorDecode(toXorChars(emptyText)),
        xorDecode(toXorChars(emptyText)),
        xorDecode(toXorChars(emptyText))),
            CollectionTools.array(new ServiceConfig[] {
                new DefaultServicePolicy(),
                new ServiceDescriptorRegistry(),
                new StandardServicePolicy(),
                new ExtendedServicePolicy(),
                new AdvancedServicePolicy(),
                new BasicServicePolicy()
            }));

    /**
     * Parsed as an SshPublicKeyString in createLicenseService. Its key backs the DigitalSigner
     * that is given to the license RecordDataFile.
     */
    private static final String publicKeyString =
            xorDecode(toXorChars(emptyText));

    /**
     * Shared lookup table that the code reads by index, so entries must not be reordered. Index 0
     * is the denied-service log format and 51 is the startup failure message. Indexes 52 to 58 are
     * license file arguments, 28 to 50 belong to search setup, and 1 to 27 are SFTP registrations.
     */
    private static final String[] strings = new String[] {
        xorDecode(toXorChars(emptyText)), //  0
        xorDecode(toXorChars(emptyText)), //  1
        xorDecode(toXorChars(emptyText)), //  2
        xorDecode(toXorChars(emptyText)), //  3
        xorDecode(toXorChars(emptyText)), //  4
        xorDecode(toXorChars(emptyText)), //  5
        xorDecode(toXorChars(emptyText)), //  6
        xorDecode(toXorChars(emptyText)), //  7
        xorDecode(toXorChars(emptyText)), //  8
        xorDecode(toXorChars(emptyText)), //  9
        xorDecode(toXorChars(emptyText)), //  10
        xorDecode(toXorChars(emptyText)), //  11
        xorDecode(toXorChars(emptyText)), //  12
        xorDecode(toXorChars(emptyText)), //  13
        xorDecode(toXorChars(emptyText)), //  14
        xorDecode(toXorChars(emptyText)), //  15
        xorDecode(toXorChars(emptyText)), //  16
        xorDecode(toXorChars(emptyText)), //  17
        xorDecode(toXorChars(emptyText)), //  18
        xorDecode(toXorChars(emptyText)), //  19
        xorDecode(toXorChars(emptyText)), //  20
        xorDecode(toXorChars(emptyText)), //  21
        xorDecode(toXorChars(emptyText)), //  22
        xorDecode(toXorChars(emptyText)), //  23
        xorDecode(toXorChars(emptyText)), //  24
        xorDecode(toXorChars(emptyText)), //  25
        xorDecode(toXorChars(emptyText)), //  26
        xorDecode(toXorChars(emptyText)), //  27
        xorDecode(toXorChars(emptyText)), //  28
        xorDecode(toXorChars(emptyText)), //  29
        xorDecode(toXorChars(emptyText)), //  30
        xorDecode(toXorChars(emptyText)), //  31
        xorDecode(toXorChars(emptyText)), //  32
        xorDecode(toXorChars(emptyText)), //  33
        xorDecode(toXorChars(emptyText)), //  34
        xorDecode(toXorChars(emptyText)), //  35
        xorDecode(toXorChars(emptyText)), //  36
        xorDecode(toXorChars(emptyText)), //  37
        xorDecode(toXorChars(emptyText)), //  38
        xorDecode(toXorChars(emptyText)), //  39
        xorDecode(toXorChars(emptyText)), //  40
        xorDecode(toXorChars(emptyText)), //  41
        xorDecode(toXorChars(emptyText)), //  42
        xorDecode(toXorChars(emptyText)), //  43
        xorDecode(toXorChars(emptyText)), //  44
        xorDecode(toXorChars(emptyText)), //  45
        xorDecode(toXorChars(emptyText)), //  46
        xorDecode(toXorChars(emptyText)), //  47
        xorDecode(toXorChars(emptyText)), //  48
        xorDecode(toXorChars(emptyText)), //  49
        xorDecode(toXorChars(emptyText)), //  50
        xorDecode(toXorChars(emptyText)), //  51
        xorDecode(toXorChars(emptyText)), //  52
        xorDecode(toXorChars(emptyText)), //  53
        xorDecode(toXorChars(emptyText)), //  54
        xorDecode(toXorChars(emptyText)), //  55
        xorDecode(toXorChars(emptyText)), //  56
        xorDecode(toXorChars(emptyText)), //  57
        xorDecode(toXorChars(emptyText)), //  58
    };

    /**
     * Read only by main, which copies it into a local before startup.
     */
    public static int instanceCount;

    public static void main(String[] args) throws Exception {
        // Copied before construction, so any change made during startup does not affect the check
        // at the end of main.
        int instanceCount = ServerApplication.instanceCount;
        // Registered before any service exists, so the provider is already installed when the
        // constructor builds enciphered sources and the license signer.
        Security.addProvider(new BouncyCastleProvider());
        // Set up before any Logger is used, including the failure log in the catch below.
        LogManagerTools.initLogManager(new FileSource(logConfigFile));
        // Applied before any service is created, so every SSL context built during startup sees
        // these default parameters.
        SSLContextTools.initDefaultParameters(sslParameters);
        try {
            // Inside the try, so a directory creation failure is logged and ends the process
            // exactly like a constructor or start() failure.
            createDirectories();
            new ServerApplication().start();
        } catch (Exception e) {
            Logger.getLogger(loggerName).log(Level.SEVERE, strings[51], e);
            // If start() threw, the constructor has already registered the shutdown hook, so
            // System.exit runs it. If construction failed before setShutdownHook, no hook exists
            // yet.
            System.exit(1);
        }
        // Reached only after a successful start, because the catch block ends the JVM.
        if (instanceCount != 0) {
            AbstractEvent.dispatchDepth++;
        }
    }

    /**
     * The root directory is created before the data directory. Both must exist before the
     * constructor creates the source factory over rootDirectory.
     */
    private static void createDirectories() throws IOException {
        FileTools.createDirectory(rootDirectory);
        FileTools.createDirectory(dataDirectory);
    }

    /**
     * Every DataSource in this class comes from this factory, either directly or wrapped in an
     * EncipheredSource. dispose() releases it last.
     */
    private final DataSourceFactory<String> sourceFactory;
    private final LicenseManagerService licenseService;
    private final DBDriverService dbDriverService;
    private final KeystoreService keystoreService;
    private final SearchingService searchingService;
    private final AccountQuotaService accountQuotaService;
    private final JettyService jettyService;
    private final ServerManagementService serverManagementService;
    private final DocumentViewerService documentViewerService;
    /**
     * Created at the end of the constructor but started only in start(), after construction has
     * fully completed.
     */
    private final FailoverServiceManager failoverService;

    private final Logger logger;

    /**
     * Each core service is started immediately after it is created, beginning with licensing, so
     * later steps run with the earlier services already started. Any exception propagates to main,
     * which logs it and exits.
     */
    private ServerApplication() throws Exception {
        this.logger = Logger.getLogger(loggerName);
        // emptyText is passed as the first argument. rootDirectory is the base that all later
        // transacted source names are handed to.
        this.sourceFactory = new TransactedFileSourceFactory(emptyText, rootDirectory);
        this.licenseService = createLicenseService();
        this.licenseService.start(this);
        this.dbDriverService = createDBDriversService();
        this.dbDriverService.start(this);
        this.keystoreService = createKeystoreService();
        this.keystoreService.start(this);
        this.searchingService = createSearchingService();
        this.searchingService.start(this);
        this.jettyService = createWebService();
        this.jettyService.start(this);
        // Constructed only for its effect on this context; no reference is kept.
        new DataStoreManager(this, dataStoreName, true);
        // Runs after the web service has started and the data store exists, and before user data,
        // management and email handling are set up.
        this.initDomainManager();
        new UserDataManager(this, createDataFile(userDataFile, userDataKey, userDataIv));
        this.serverManagementService = createServerManagementService();
        // Both files are enciphered with the same configKey and configIv pair.
        new EmailServiceConfigHandler(this, createDataFile(configurationFile, configKey, configIv),  createDataFile(propertiesFile, configKey, configIv));
        this.documentViewerService = new DocumentViewerService(documentRoot);
        this.documentViewerService.start(this);
        this.accountQuotaService = createAccountQuotaService();
        // Unlike the other services, quota startup goes through a license check first. If the
        // check is refused, the service stays unstarted but is still held in the field.
        this.startLicensedService(accountQuotaService, AccountQuotaService.class);
        new ResetLostPasswordService(this, createDataFile(resetPasswordFile, resetKey, resetIv));
        this.failoverService = createFailoverService();
        // The hook is registered before InitApplicationRequest fires, so a failure from here
        // onward still gets the shutdown path when the JVM exits.
        setShutdownHook();
        // Fired last, so every handler and factory constructed above already exists on this
        // context when the request is dispatched.
        new InitApplicationRequest(this).fire();
    }

    private FailoverServiceManager createFailoverService() throws Exception {
        return new FailoverServiceManager(this, createDataFile(failoverFile, failoverKey, failoverIv), failoverInstance, keystorePassword);
    }

    /**
     * The license record file is read through a plain FileSource, not the transacted and
     * enciphered sources used elsewhere. Its DigitalSigner is built from publicKeyString with null
     * as the second argument. The license state file, by contrast, does go through the transacted
     * factory.
     */
    private LicenseManagerService createLicenseService() throws Exception {
        DigitalSigner signer = new DigitalSigner(new SshPublicKeyString(publicKeyString).getPublicKey().getKey(), null);

        RecordDataFile dataFile = new RecordDataFile(
                new FileSource(licenseFile), signer, strings[53], strings[56], strings[55], strings[52], strings[54]
        );

        return new LicenseManagerService(dataFile, defaultLicense, productName, baseUrl, strings[58],  serviceConfigs, defaultConfig, appletLicenseKey,
                new LicenseStateFile(getTransactedSource(licenseStateFile), strings[57])
        );
    }

    /**
     * Driver definitions are read through a plain transacted source with no encipherment.
     */
    private DBDriverService createDBDriversService() throws Exception {
        DriversFile file = new DriversFile(getTransactedSource(dbDriversFile));
        return new DBDriverService(file);
    }

    /**
     * Four separate files, each enciphered with its own password, are combined into one
     * KeystoreService. Any failure to open one of them aborts the constructor.
     */
    private KeystoreService createKeystoreService() throws Exception {
        CertificateMapFile certificateFile = new CertificateMapFile(getTransactedSource(certificateMapFile, certificatePassword));
        PublicKeyMapFile publicKeyFile = new PublicKeyMapFile(getTransactedSource(publicKeyMapFile, publicKeyPassword));
        KeyPairMapFile keyPairFile  = new KeyPairMapFile(getTransactedSource(keyPairMapFile, keyPairPassword));
        PGPKeystoreFile pgpFile  = new PGPKeystoreFile(getTransactedSource(pgpKeystoreFile, pgpPassword));
        return new KeystoreService(certificateFile, publicKeyFile, keyPairFile, pgpFile);
    }

    /**
     * Builds a search service whose engine chooses a content extractor by type through
     * MimeContentProvider. One TextContentProvider instance is shared by eleven entries, RTF by
     * two, PDFBox by one and POI by three, for seventeen registrations in all. The type map comes
     * from its own transacted file, and the search data file is not enciphered.
     */
    private SearchingService createSearchingService() throws Exception {
        DataFile dataFile = createDataFile(strings[42]);
        SearchingServiceConfiguration configuration = new SearchingServiceConfiguration(86400000L, true, true, true , true);
        TextContentProvider provider = new TextContentProvider();
        RTFContentProvider rtfProvider = new RTFContentProvider();
        PDFBoxContentProvider pdfProvider = new PDFBoxContentProvider();
        POIContentProvider poiProvider = new POIContentProvider();
        MimetypesMapFile mimetypesFile = new MimetypesMapFile(getTransactedSource(strings[34]));
        MimeContentProvider mimeProvider = new MimeContentProvider(mimetypesFile)
                .withProvider(strings[44], provider)
                .withProvider(strings[48], provider)
                .withProvider(strings[43], provider)
                .withProvider(strings[37], provider)
                .withProvider(strings[33], provider)
                .withProvider(strings[40], provider)
                .withProvider(strings[30], provider)
                .withProvider(strings[31], provider)
                .withProvider(strings[41], provider)
                .withProvider(strings[47], provider)
                .withProvider(strings[38], provider)
                .withProvider(strings[39], rtfProvider)
                .withProvider(strings[46], rtfProvider)
                .withProvider(strings[50], pdfProvider)
                .withProvider(strings[36], poiProvider)
                .withProvider(strings[29], poiProvider)
                .withProvider(strings[35], poiProvider);
        // The index lives under indexDirectory. DomainManager and PFServiceFactory receive the
        // same indexDirectory value.
        LuceneEngine engine = new LuceneEngine(
                new FSDirectoryManager(indexDirectory, strings[28], strings[49], strings[32]),
                strings[45], 10000, mimeProvider
        );
        return new SearchingService(dataFile, configuration, engine);
    }

    /**
     * Quota data is enciphered with the quota key pair. The service is created here but started by
     * startLicensedService.
     */
    private AccountQuotaService createAccountQuotaService() throws Exception {
        DataFile file = createDataFile(accountQuotaFile, quotaKey, quotaIv);
        return new AccountQuotaService(file);
    }

    /**
     * The configuration takes emptyText, the web app name, the root name, and the application,
     * context and temp directories. webDirectory is passed to JettyService as a File.
     */
    private JettyService createWebService() throws Exception {
        WebApplicationConfiguration configuration = new WebApplicationConfiguration(emptyText, webAppName, webRootName, webAppDir, webContext, webTempDir);
        WebConfigurationFile file = new WebConfigurationFile(getTransactedSource(webConfigFile));
        return new JettyService(file, configuration, new File(webDirectory));
    }

    /**
     * The management keystore is opened through JCE.keyStoreFile over a transacted source. The
     * same keystorePassword protects it and is passed to the service.
     */
    private ServerManagementService createServerManagementService() throws Exception {
        ManagerConfigurationFile file = new ManagerConfigurationFile(getTransactedSource(managerConfigFile));
        DataSourceFile file1 = JCE.keyStoreFile(getTransactedSource(keystoreFile), keystorePassword);
        return new ServerManagementService(file, file1, keystorePassword);
    }

    /**
     * Posts a TypeRequest for the service class before starting the service. Any exception,
     * whether from the post or from start itself, is caught and reported through logServiceDenied,
     * so startup continues with that service not running.
     */
    private void startLicensedService(Service<EventContext> service, Class serviceClass) throws Service.ServiceException {
        try {
            post(new TypeRequest(serviceClass));
            service.start(this);
        } catch (Exception e) {
            logServiceDenied(service);
        }
    }

    /**
     * Order matters: the policy and test-message handlers come first, then every service factory,
     * then the access restrictions. DomainManager is created last, after the factories and guards
     * it may rely on are in place.
     */
    private void initDomainManager() throws IOException {
        new PolicyHandler(this);
        new TestMessageHandler(this);
        initServiceFactories();
        initRestrictions();
        new DomainManager(this, indexDirectory, domainsFileName);
    }

    /**
     * All of these factories share one XMLFileFactory whose sources are enciphered with factoryKey
     * and factoryIv. WebApplicationServiceFactory also gets a second XMLFileFactory keyed with
     * sftpKey and sftpIv.
     */
    private void initServiceFactories() {
        XMLFileFactory factory = new XMLFileFactory(new EncipheredSource.KeyedFactory(sourceFactory, factoryKey, factoryIv));
        new AccountAuthenticationServiceFactory(this, accountAuthName, factory);
        new DBAccessAuthenticationServiceFactory(this, dbAccessAuthName, factory);
        new DBAuthenticationServiceFactory(this, dbAuthName, factory);
        new LDAPAccessAuthenticationServiceFactory(this, ldapAccessName, factory);
        new LDAPAuthenticationServiceFactory(this, ldapAuthName, factory);
        new CustomAuthenticationServiceFactory(this, customAuthName, factory);
        new PamAuthenticationServiceFactory(this, pamAuthName, factory);
        new NtlmServiceFactory(this, ntlmName, factory);
        new ExternalAuthenticationServiceFactory(this, externalAuthName, factory, true);
        new DelegatedAuthenticationServiceFactory(this, delegatedAuthName, factory);
        new SyslogServiceFactory(this, syslogName, factory,  true);
        new EventLogServiceFactory(this, eventLogName, factory);
        new EventArchiveServiceFactory(this, eventArchiveName, factory);
        new EventNotificationServiceFactory(this, eventNotificationName, factory);
        initSftpServiceFactory(factory);
        new WebApplicationServiceFactory(this, webAppName, factory, new XMLFileFactory(new EncipheredSource.KeyedFactory(sourceFactory, sftpKey, sftpIv)),  webContext, webAppName);
        new WebContextServiceFactory(this, webContextServiceName, factory, webContext, webContextServiceName);
        initTriggerServiceFactory(factory);
        new ReportingServiceFactory(this, reportingName, factory);
        initResourceServiceFactory(factory);
        new AccountTemplateManager(this, domainSettingsName, factory);
        new AccountAuthorizationServiceManager(this, sessionServiceName, factory);
        new MaxSessionDownloadsHandler(this, transferName, factory);
        new DBStoreService(this, accessName, factory);
        new MaxIPConnectionsHandler(this, connectionName, factory);
        new ListenerServiceFactory(this, listenerName, factory);
        new GatewayServiceFactory(this, gatewayName, factory);
        new IPAuthorizationService(this, hostName, factory);
        new JobServiceFactory(this, jobName, factory);
        new KeyServiceFactory(this, keyName, factory);
        new FolderServiceFactory(this, folderName, factory);
        new MonitorServiceFactory(this, monitorName, factory);
        new LimitServiceFactory(this, limitName, factory);
        new VirtualPathServiceFactory(this, virtualPathName, factory);
        new StatisticsServiceFactory(this, statisticsName, factory);
        new NotificationServiceFactory(this, notificationName, factory);
        new PFServiceFactory(this, indexDirectory, pfName, factory);
    }

    /**
     * Kept as a separate method so the trigger factory is registered at its fixed position in the
     * sequence in initServiceFactories.
     */
    private void initTriggerServiceFactory(DataFileFactory factory) {
        new TriggerServiceFactory(this, triggerName, factory);
    }

    /**
     * The FTP, SFTP and WebDAV resource factories take only the context. They are constructed
     * before ResourceServiceManager, which receives the shared data file factory.
     */
    private void initResourceServiceFactory(DataFileFactory factory) {
        new FtpResourceFactory(this);
        new SftpResourceFactory(this);
        new WebDavResourceFactory(this);
        new ResourceServiceManager(this, resourceName, factory);
    }

    /**
     * Registers key exchange, cipher, MAC and compression entries under names taken from strings.
     * The last argument differs between entries, so it must be preserved when entries change. The
     * name at index 25 is registered three times, once each for NullCipher, NullMac and
     * NullCompression. Index 18 is passed to every KeyParams, MacAlgorithm and key exchange entry.
     */
    private void initSftpServiceFactory(DataFileFactory factory) {
        SftpServiceFactory sftpFactory = new SftpServiceFactory(this, sftpName, factory);
        // Key exchange uses DhKeyExchangeHandler with its DEFAULT_PRIME and TWO constants.
        sftpFactory.addAlgorithm(strings[27], new DhKeyExchangeHandler(DhKeyExchangeHandler.DEFAULT_PRIME, DhKeyExchangeHandler.TWO, strings[18]), true);
        sftpFactory.addAlgorithm(strings[24], new KeyParams(strings[3], strings[18], 16, 8), true);
        sftpFactory.addAlgorithm(strings[2], new KeyParams(strings[23], strings[18], 24, 8), true);
        sftpFactory.addAlgorithm(strings[1], new KeyParams(strings[5], strings[18], 32, 16), false);
        sftpFactory.addAlgorithm(strings[6], new KeyParams(strings[5], strings[18], 32, 16), false);
        sftpFactory.addAlgorithm(strings[8], new KeyParams(strings[13], strings[18], 32, 16), false);
        sftpFactory.addAlgorithm(strings[12], new KeyParams(strings[13], strings[18], 24, 16), false);
        sftpFactory.addAlgorithm(strings[19], new KeyParams(strings[13], strings[18], 16, 16), false);
        sftpFactory.addAlgorithm(strings[4], new KeyParams(strings[20], strings[18], 32, 16), false);
        sftpFactory.addAlgorithm(strings[7], new KeyParams(strings[20], strings[18], 24, 16), false);
        sftpFactory.addAlgorithm(strings[11], new KeyParams(strings[20], strings[18], 16, 16), false);
        sftpFactory.addAlgorithm(strings[21], new KeyParams(strings[17], strings[18], 16, 8), false);
        sftpFactory.addAlgorithm(strings[14], new KeyParams(strings[26], strings[18], 16, 8), false);
        sftpFactory.addAlgorithm(strings[25], new NullCipher(), false);
        sftpFactory.addAlgorithm(strings[15], new MacAlgorithm(strings[16], strings[18], 20), true);
        sftpFactory.addAlgorithm(strings[22], new MacAlgorithm(strings[9], strings[18], 16), true);
        sftpFactory.addAlgorithm(strings[25], new NullMac(), false);
        sftpFactory.addAlgorithm(strings[10], new ZlibFlags(), true);
        sftpFactory.addAlgorithm(strings[25], new NullCompression(), true);
    }

    /**
     * Four guards are constructed against this context after all service factories exist and
     * before DomainManager.
     */
    private void initRestrictions() {
        new AccessGuard(this);
        new ServiceAccessGuard(this);
        new ResourceGuard(this);
        new RuntimeFlags(this);
    }

    /**
     * Failover starts before StartApplicationRequest is fired. The timers begin before server
     * management starts, and license verification runs last, once everything else is running.
     */
    private void start() throws Exception {
        this.failoverService.start(this);
        new StartApplicationRequest(this).fire();
        startGcTimer();
        startMetronom();
        this.serverManagementService.start(this);
        this.licenseService.verifyLicense();
    }

    /**
     * Timer(true) runs on a daemon thread, so it does not keep the JVM alive. 1000*60l is 60000 ms
     * before the first GcTask run, after which it repeats every 5000 ms.
     */
    private void startGcTimer() {
        new Timer(true).schedule(new GcTask(this), 1000*60l, 1000*5l);
    }

    /**
     * Separate daemon timer that runs MetronomeTask every 1000 ms, starting 1000 ms after
     * scheduling.
     */
    private void startMetronom() {
        new Timer(true).schedule(new MetronomeTask(this), 1000l, 1000l);
    }

    /**
     * The hook runs ServerApplicationRunner on its own thread when the JVM shuts down, including
     * the System.exit(1) in main when the failure happens after this call.
     */
    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ServerApplicationRunner(this)));
    }

    /**
     * The stop and dispose events fire before any service is released, so listeners still see the
     * services running. sourceFactory is disposed last, after every service whose files were
     * opened through it.
     */
    void dispose() {
        new ApplicationStoppedEvent(this).fire();
        new ApplicationDisposedEvent(this).fire();
        jettyService.dispose();
        documentViewerService.dispose();
        keystoreService.dispose();
        accountQuotaService.dispose();
        searchingService.dispose();
        dbDriverService.dispose();
        licenseService.dispose();
        sourceFactory.dispose();
    }

    /**
     * Password-enciphered variant; like every overload, it ends in createDataFile(DataSource).
     */
    private <T> DataFile<T> createDataFile(String name, String password) throws Exception {
        return createDataFile(getTransactedSource(name, password));
    }

    /**
     * Variant enciphered with a key and IV, used for user data, configuration, quota, reset and
     * failover files.
     */
    private <T> DataFile<T> createDataFile(String name, byte[] key, byte[] iv) throws Exception {
        return createDataFile(getTransactedSource(name, key, iv));
    }

    private <T> DataFile<T> createDataFile(String name) throws Exception {
        return createDataFile(getTransactedSource(name));
    }

    /**
     * Every data file is a ComponentFile that reads and writes its components as XML through the
     * same codec pairing.
     */
    private <T> DataFile<T> createDataFile(DataSource source) throws Exception {
        return new ComponentFile<T>(source, new ComponentCodec<T>(new XMLDataReader<T>(), new XMLDataWriter<T>()));
    }

    /**
     * Base case for the enciphered overloads below, which wrap the source it returns.
     */
    private DataSource getTransactedSource(String name) throws Exception {
        return sourceFactory.create(name);
    }

    /**
     * Wraps the transacted source with EncipheredSource.createBlowfishSource, keyed by a password.
     */
    private DataSource getTransactedSource(String name, String password) throws Exception {
        return EncipheredSource.createBlowfishSource(getTransactedSource(name), password);
    }

    /**
     * Same wrapping as the password overload, but keyed by an explicit key and IV.
     */
    private DataSource getTransactedSource(String name, byte[] key, byte[] iv) throws Exception {
        return EncipheredSource.createBlowfishSource(getTransactedSource(name), key, iv);
    }

    /**
     * Checks the CONFIG level first, so the message is not formatted when it would be dropped.
     * strings[0] is filled with the service's simple class name.
     */
    private void logServiceDenied(Service<EventContext> service) {
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }

        String message = String.format(strings[0], service.getClass().getSimpleName());
        logger.log(Level.CONFIG, message);
    }

    // First step of decoding the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character input gets an extra XOR with '%' here. Empty or longer input passes
        // through unchanged. Combined with the key of 2 that xorDecode applies at position 0, a
        // single character is XORed with 2 ^ 37 = 39 overall.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '%';
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String xorDecode(char[] e) {
        // Rewrites the passed array in place, using a key chosen by i % 5: 0 gives 2, 1 gives 9, 2
        // gives 39, 3 gives ':' (58) and 4 gives '%' (37). For example, index 7 has 7 % 5 = 2 and
        // so is XORed with 39. The result is interned, so equal constants share one String
        // instance.
        for(int i = 0, length = e.length; i < length; ++i) {
            char c = e[i];
            e[i] = (char) (c ^ (i % 5 == 0 ? 2 : i % 5 == 1 ? 9 : i % 5 == 2 ? 39 : i % 5 == 3 ? ':' : '%'));
        }
        return new String(e).intern();
    }
}
