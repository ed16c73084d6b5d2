/*
 * Enforces a license across the server. On start it reads the license file and checks it against
 * this server's name and local addresses, using the default license on any failure. It then picks
 * a ServiceConfig keyed by the license email and binds itself to many request and event types.
 * Each handler consults config, the license expiry date and lastTime to allow or deny uploads,
 * connections, users, descriptor types, service starts and UI features. userCount follows connect
 * and disconnect events on domains. actualStart must run before any handler, since license and
 * config stay null until then.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.DataException;
import com.elrorio.PropertyBag;
import com.elrorio.StreamException;
import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessCheckHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.http.HttpClient;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.EmptyRequestHandler;
import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.ServiceLifecycle;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg$Assembler;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.ssl2.SslProxyConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseManagerService extends AbstractService<EventContext>
        implements ServiceLifecycle, ConfigRequestHandler, UpdateHandler,
        GetLicenseMsg$Handler, FileUploadRequest.Handler, ServiceLookupHandler,
        ConnectionCountHandler, ManagedTemplate, AccessCheckHandler,
        UserConnectEvent.Handler, UserDisconnectEvent.Handler, ServiceEventListener,
        UiSelectionRequest.Handler, EmailFileAllowedRequest.Handler, 
        EmptyRequestHandler, LicenseTypeResolver.Handler, GetAppletLicenseKeyRequest.Handler, ContextCommand.Handler {

    /**
     * Registered on every new connection in the ConnectionEvent2 handler, so license request and
     * reply messages can be encoded on it.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new GetLicenseMsg$Assembler(), new LicenseMsg$Assembler() };
    /**
     * One hour in milliseconds, 3,600,000, used to decide when lastTime is written to timeFile.
     */
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;
    private final DataFile<PropertyBag> licenseFile;
    private final LicenseInfo defaultLicense;
    private final String serverName;
    private final String baseUrl;
    private final String expectedKey;
    private final Map<String, ServiceConfig> licensesByName;
    private final ServiceConfig defaultConfig;
    private final String appletLicenseKey;
    private final DataFile<Long> timeFile;
    private final Logger logger;
    private LicenseInfo license;
    private ServiceConfig config;
    /**
     * Newest clock reading seen, loaded from timeFile on start. The time handler never moves it
     * backward, and the limit checks compare it with the expiry date.
     */
    private long lastTime;
    /**
     * Connected users across domains. It is raised and lowered under the object lock and compared
     * with the user limit on new connections.
     */
    private long userCount;

    /**
     * Every argument except appletLicenseKey must be non-null. license, config and lastTime are
     * only set later, by actualStart.
     */
    public LicenseManagerService(DataFile<PropertyBag> licenseFile, LicenseInfo defaultLicense, String serverName, String baseUrl, String expectedKey, Map<String, ServiceConfig> licensesByName, ServiceConfig defaultConfig, String appletLicenseKey, DataFile<Long> timeFile) {
        Assert.notNull(serverName);
        this.serverName = serverName;
        Assert.notNull(baseUrl);
        this.baseUrl = baseUrl;
        Assert.notNull(licenseFile);
        this.licenseFile = licenseFile;
        Assert.notNull(licensesByName);
        this.licensesByName = licensesByName;
        Assert.notNull(defaultLicense);
        this.defaultLicense = defaultLicense;
        Assert.notNull(defaultConfig);
        this.defaultConfig = defaultConfig;
        this.appletLicenseKey = appletLicenseKey;
        Assert.notNull(expectedKey);
        this.expectedKey = expectedKey;
        Assert.notNull(timeFile);
        this.timeFile = timeFile;
        // The logger name and every message below come from the strings table by index.
        logger = Logger.getLogger(strings[28]);
        logCreated();
    }

    /**
     * Keeps the latest time seen, ignoring a clock set back, and saves it when it falls on a full hour.
     */
    @Override
    public synchronized void handle(CurrentTimeEvent ev) {
        // Licenses with no expiry date skip time tracking entirely, so lastTime keeps its loaded
        // value.
        if (license.getExpiryDate() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A reading older than lastTime is ignored, so a clock set back cannot move lastTime
        // earlier and extend an expiring limit.
        if (now < lastTime) {
            return;
        }
        lastTime = now;
        // Saves only when the reading is an exact multiple of an hour. For example, 7,200,000 is
        // saved but 7,200,001 is not.
        if (lastTime % HOUR_MILLIS == 0) {
            saveLastTime();
        }
    }

    @Override
    public void handle(TypeRequest r, EventContext context) throws Request.RequestException {
        // A disallowed type is refused by throwing, not by marking the request denied.
        if (!config.isTypeAllowed(r.getType())) {
            throw new Request.RequestException(r, strings[13]);
        }
    }

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext sc = event.getConnection();
        // Each new connection gets this service bound for license requests, plus the message
        // assemblers it needs.
        sc.bind(GetLicenseMsg.class, this);
        BaseManagerService.registerAssemblers(sc, assemblers);
    }

    @Override
    public void handle(GetLicenseMsg msg) {
        // The reply carries the license, the allowed descriptor types, the start flag, the options
        // and the local interfaces. The interface list is empty if reading it failed.
        new LicenseMsg(msg.getContext(), msg.getId(), license, config.getDescriptorTypes(), config.isServiceStartAllowed(), config.getOptions(), getNetworkInterfaces()).send();
        msg.setHandled();
    }

    @Override
    public synchronized void checkUploadAllowed(FileUploadRequest ev) {
        // The number of domains is the value checked against the file limit, together with the
        // expiry date and lastTime. On denial the message shows the license email and the limit
        // value for that date and time.
        int total = new DomainListRequest(context).execute().getDomains().length;
        Date d = license.getExpiryDate();
        if (config.getFileLimit().isExpiredBefore(total, d, lastTime)) {
            String fmt = strings[11];
            ev.setDenied(new PermissionException(String.format(fmt, license.getEmail(), config.getFileLimit().valueFor(d, lastTime))));
        }
    }

    @Override
    public synchronized void handleConnectionCount(ConnectionCountRequest ev) {
        // The count supplied by the request is checked against the connection limit in the same
        // way as the upload check.
        int count = ev.getCount();
        Date d = license.getExpiryDate();
        if (config.getConnectionLimit().isExpiredBefore(count, d, lastTime)) {
            String fmt = strings[25];
            ev.setDenied(new PermissionException(String.format(fmt, license.getEmail(), config.getConnectionLimit().valueFor(d, lastTime))));
        }
    }

    @Override
    public void handleAccessCheck(AccessCheckEvent ev, EventContext context) throws Request.RequestException {
        // Only new connections are checked. userCount is compared against the user limit, and a
        // breach aborts the check by throwing RequestFailure.
        if (ev.isNewConnection() && config.getUserLimit().isExpiredBefore(userCount, license.getExpiryDate(), lastTime)) {
            throw new RequestFailure(ev, strings[15]);
        }
    }

    @Override
    public void handle(DescriptorRegistrationEvent ev) {
        // The descriptor's exact class must appear in the allowed list, because the check compares
        // Class objects by equality.
        if (!Arrays.asList(config.getDescriptorTypes()).contains(ev.getDescriptor().getClass())) {
            String fmt = strings[27];
            ev.setDenied(new PermissionException(String.format(fmt, ev.getDescriptor())));
        }
    }

    @Override
    public void handleServiceEvent(ServiceStartRequest r) {
        // This flag also gates ContextCommand below, with the same message.
        if (!config.isServiceStartAllowed()) {
            r.setDenied(new PermissionException(strings[10]));
        }
    }

    @Override
    public void handle(ContextCommand c) {
        if (!config.isServiceStartAllowed()) {
            c.setDenied(new PermissionException(strings[10]));
        }
    }

    @Override
    public synchronized void handle(ServiceEvent ev) {
        // Each domain announced by a service event gets access checks and user connect and
        // disconnect events routed here, which is what keeps userCount up to date.
        Domain dom = ev.getDescriptor();
        dom.attach(this, AccessCheckEvent.class);
        dom.bind(UserConnectEvent.class, this);
        dom.bind(UserDisconnectEvent.class, this);
    }

    @Override
    public synchronized void handle(UserConnectEvent ev) {
        // Synchronized with the limit checks, so a count change and a read do not interleave.
        userCount++;
    }

    @Override
    public synchronized void handle(UserDisconnectEvent ev) {
        userCount--;
    }

    @Override
    public void handle(UiSelectionRequest ev) {
        if (!config.isUiSelectionAllowed()) {
            ev.setDenied(new PermissionException(strings[29]));
        }
    }

    @Override
    public void handle(EmailFileAllowedRequest r) {
        if (!config.isEmailFileAllowed()) {
            r.setDenied(new PermissionException(strings[13]));
        }
    }

    @Override
    public boolean handle(EmptyRequest r, EventContext context) throws Request.RequestException {
        // Returns true only when the config allows empty requests; otherwise it throws.
        if (!config.isEmptyRequestAllowed()) {
            throw new Request.RequestException(r, strings[0]);
        }
        return true;
    }

    @Override
    public void validateLicense(LicenseTypeResolver r) {
        // Hands the currently loaded license, which may be the default, to the resolver.
        r.setLicense(license);
    }

    @Override
    public void handle(GetAppletLicenseKeyRequest r) {
        // The applet key is supplied only for a license without an expiry date and a config that
        // does not restrict it; otherwise the request is left unset.
        if (license.getExpiryDate() != null || config.isAppletLicenseRestricted()) {
            return;
        }
        r.setLicenseKey(appletLicenseKey);
    }

    /**
     * Checks the license against a remote server.
     * @throws Exception if the server's reply equals the expected key.
     */
    public void verifyLicense() throws Exception {
        // The URL is the base URL plus table fragments, the sanitized product name and email, and
        // the company or a fallback string. The reply is trimmed and compared ignoring case.
        // Header, HTTP and runtime exceptions are logged at INFO and swallowed, while any other
        // checked exception propagates to the caller.
        try {
            String url = baseUrl +
                strings[5] +
                sanitize(license.getProductName()) +
                strings[7] +
                (license.getCompany() != null ? license.getCompany() : strings[8]) +
                strings[9] +
                sanitize(license.getEmail());
            SslProxyConnection connection = new SslProxyConnection();
            // Ten seconds, so an unreachable server cannot block the caller indefinitely.
            connection.setTimeout(10000);
            HttpClient client = new HttpClient(connection);
            String result = client.get(url).getText().trim();
            if (expectedKey.equalsIgnoreCase(result)) {
                throw new Exception(strings[6]);
            }
        } catch (HeaderException e) {
            logError(e);
        } catch (HttpException e) {
            logError(e);
        } catch (RuntimeException e) {
            logError(e);
        }
    }

    @Override
    public String toString() {
        return strings[34] + serverName + '\'' + strings[35] + baseUrl + '\'' + strings[40] + licenseFile + strings[32] + licensesByName + strings[38] + defaultLicense + strings[36] + defaultConfig + strings[39] + appletLicenseKey + '\'' + strings[30] + expectedKey + '\'' + strings[33] + license + strings[31] + config + strings[37] + userCount + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The license must be loaded first, because getConfig looks up the config by the license
        // email. lastTime is loaded before handlers are registered, so no handler sees an unset
        // value.
        license = loadLicense();
        config = getConfig();
        lastTime = loadLastTime();
        logStarted();
        registerHandlers();
    }

    @Override
    protected void actualStop() {
        // Mirrors registerHandlers. The fields keep their values, so a later start reloads them.
        unregisterHandlers();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private void registerHandlers() {
        // TypeRequest and EmptyRequest use attach while the rest use bind. unregisterHandlers must
        // use the matching detach or unbind, and any new type must be added to both methods.
        context.attach(this, TypeRequest.class);
        context.attach(this, EmptyRequest.class);
        context.bind(CurrentTimeEvent.class, this);
        context.bind(FileUploadRequest.class, this);
        context.bind(ConnectionCountRequest.class, this);
        context.bind(ConnectionEvent2.class, this);
        context.bind(ServiceEvent.class, this);
        context.bind(DescriptorRegistrationEvent.class, this);
        context.bind(ServiceStartRequest.class, this);
        context.bind(ContextCommand.class, this);
        context.bind(LicenseTypeResolver.class, this);
        context.bind(EmailFileAllowedRequest.class, this);
        context.bind(GetAppletLicenseKeyRequest.class, this);
        context.bind(UiSelectionRequest.class, this);
    }

    private void unregisterHandlers() {
        context.detach(this, TypeRequest.class);
        context.detach(this, EmptyRequest.class);
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(FileUploadRequest.class, this);
        context.unbind(ConnectionCountRequest.class, this);
        context.unbind(ConnectionEvent2.class, this);
        context.unbind(ServiceEvent.class, this);
        context.unbind(DescriptorRegistrationEvent.class, this);
        context.unbind(ServiceStartRequest.class, this);
        context.unbind(ContextCommand.class, this);
        context.unbind(LicenseTypeResolver.class, this);
        context.unbind(EmailFileAllowedRequest.class, this);
        context.unbind(GetAppletLicenseKeyRequest.class, this);
        context.unbind(UiSelectionRequest.class, this);
    }

    private long loadLastTime() {
        try {
            // If the file cannot be read, the current time is used instead.
            return timeFile.read();
        }
        catch (Exception e) {
            logLoadFailure(e);
            return System.currentTimeMillis();
        }
    }

    private void saveLastTime() {
        try {
            // A failed write is logged at FINE and otherwise ignored, so time tracking carries on
            // in memory.
            timeFile.write(lastTime);
        }
        catch (Exception e) {
            logSaveFailure(e);
        }
    }

    private NetworkInterfaceInfo[] getNetworkInterfaces() {
        try {
            return NetworkInterfaceInfo.getSystemInterfaces();
        }
        catch (Exception e) {
            logNetworkFailure(e);
            return new NetworkInterfaceInfo[0];
        }
    }

    private LicenseInfo loadLicense() {
        try {
            // The file contents are read, wrapped and validated, and any failure yields
            // defaultLicense. The first matching catch picks the log message, so the broad
            // Exception catch must stay last.
            LicenseInfo license = new LicenseInfo(licenseFile.read());
            validateLicense(license);
            return license;
        }
        catch (StreamException e) {
            logInvalidLicense();
            return defaultLicense;
        }
        catch (DataException e) {
            logInvalidLicense();
            return defaultLicense;
        }
        catch (IOException e) {
            logLicenseIoError();
            return defaultLicense;
        }
        catch (Exception e) {
            logLicenseLoadError();
            return defaultLicense;
        }
    }

    private void validateLicense(LicenseInfo license) throws Exception {
        checkServerName(license);
        checkHostAddress(license);
    }

    private void checkServerName(LicenseInfo license) throws Exception {
        // The license customer name must equal serverName exactly, case included.
        if (!serverName.equals(license.getCustomerName())) {
            throw new Exception(strings[23]);
        }
    }

    private void checkHostAddress(LicenseInfo license) throws Exception {
        // The company field is treated as a host name, and null skips the check. An unresolvable
        // name throws UnknownHostException, an IOException, which loadLicense logs as an I/O
        // error.
        String address = license.getCompany();
        if (address == null) {
            return;
        }
        // Passes as soon as any address of any local interface is among the resolved addresses; if
        // none match, the exception below is thrown.
        List ips = Arrays.asList(InetAddress.getAllByName(address));
        for (Enumeration nics = NetworkInterface.getNetworkInterfaces(); nics.hasMoreElements();) {
            NetworkInterface nic = (NetworkInterface) nics.nextElement();
            for (Enumeration ifaces = nic.getInetAddresses(); ifaces.hasMoreElements();) {
                InetAddress iface = (InetAddress) ifaces.nextElement();
                if (ips.contains(iface)) {
                    return;
                }
            }
        }
        throw new Exception(strings[16]);
    }

    private String sanitize(String s) {
        // Applies a regular-expression replacement taken from the table. Null input throws
        // NullPointerException.
        return s.replaceAll(strings[1], strings[2]);
    }

    private ServiceConfig getConfig() throws Exception {
        // If no config is registered for the license email, the miss is logged and defaultConfig
        // is used.
        ServiceConfig config = licensesByName.get(license.getEmail());
        if (config != null) {
            return config;
        }
        this.logMissingConfig();
        return defaultConfig;
    }

    private void logCreated() {
        // Each log helper tests the level first, so message building, such as the concatenation in
        // logMissingConfig, is skipped when that level is off.
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[3]);
    }

    private void logStarted() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[24]);
    }

    private void logStopped() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[21]);
    }

    private void logDisposed() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[4]);
    }

    private void logError(Exception e) {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[22], e);
    }

    private void logMissingConfig() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[12] + license.getEmail());
    }

    private void logLoadFailure(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[20], e);
    }

    private void logSaveFailure(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[18], e);
    }

    private void logNetworkFailure(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, strings[17], e);
    }

    private void logInvalidLicense() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[26]);
    }

    private void logLicenseIoError() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[14]);
    }

    private void logLicenseLoadError() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[19]);
    }

    private static final String[] strings;
    static {
        // Built once at class load. Entries are referenced by index throughout the class, so
        // inserting or reordering entries changes which message each call uses.
        strings = new String[]{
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
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    /**
     * A single-character input gets an extra XOR with the space character. The array from
     * toCharArray is returned as is, and decodeString then changes it in place.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ' ';
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a value chosen by its position modulo 5, so the
     * pattern repeats every five characters. The result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] resultChars = chars;
        int length = chars.length;
        char b;
        for (int i = 0; i < length; i++) {
            switch(i % 5) {
            case 0:
                b = 11;
                break;
            case 1:
                b = 76;
                break;
            case 2:
                b = 97;
                break;
            case 3:
                b = 123;
                break;
            default:
                b = 32;
            }
            resultChars[i] = (char) (resultChars[i] ^ b);
        }
        return ( new String(resultChars) ).intern();
    }
}
