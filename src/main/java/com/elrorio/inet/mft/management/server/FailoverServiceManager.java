/*
 * Manages the failover service's stored configuration and lifecycle. On start it loads the
 * FailoverServiceConfiguration, or a built-in default when the file cannot be read, binds
 * ConnectionEvent2 and starts a FailoverService if the configuration is enabled. Each connection
 * then gets handlers for get, set and sync-state messages. A set writes the file first, swaps the
 * in-memory copy, and then stops, restarts or toggles force-start on the running service. The
 * configuration field and the failoverService reference are shared by these paths; the set and
 * sync handlers and deactivate are synchronized, while the get handler reads the field without
 * locking.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Handler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class FailoverServiceManager extends BaseManagerService implements UpdateHandler,
        GetFailoverServiceConfigurationMsg$Handler, SetFailoverServiceConfigurationMsg$Handler,
        SyncServerStateMsg$Handler {

    /**
     * Registered on every connection so the request messages, and the
     * FailoverServiceConfigurationMsg reply sent by the get handler, can be assembled.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
            new GetFailoverServiceConfigurationMsg$Assembler(), new FailoverServiceConfigurationMsg$Assembler(),
            new SetFailoverServiceConfigurationMsg$Assembler(), new SyncServerStateMsg$Assembler(),
    };

    /**
     * Returned only when the configuration file does not allow reading; it is a single shared
     * instance, not a fresh copy per load.
     */
    private static final FailoverServiceConfiguration defaultConfiguration = new FailoverServiceConfiguration(
            new ManagerConfiguration(decodeString(decodeChars("")), 10880, "", 10000L, false), null, false, false);

    private final DataFile<FailoverServiceConfiguration> configurationFile;
    private final String hostName;
    private final String instanceName;
    /**
     * Assigned in actualStart before the ConnectionEvent2 binding, so message handlers only run
     * once a configuration is loaded.
     */
    private FailoverServiceConfiguration configuration;
    /**
     * Null whenever no failover service is running; stopFailoverService disposes it and clears the
     * reference.
     */
    private FailoverService failoverService;

    /**
     * Only stores the arguments and logs; nothing is loaded or bound until actualStart runs.
     */
    public FailoverServiceManager(EventContext context, DataFile<FailoverServiceConfiguration> configurationFile, String hostName, String instanceName) throws Exception {
        super(context);
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        Assert.notNull(hostName);
        this.hostName = hostName;
        Assert.notNull(instanceName);
        this.instanceName = instanceName;
        logCreated();
    }

    /**
     * Performs the same teardown as actualStop, but without the stop log entry.
     */
    public synchronized void deactivate() {
        unbindEventHandlers();
        stopFailoverService();
    }

    /**
     * Not synchronized; it only touches the connection's own ServiceContext.
     */
    public void handle(ConnectionEvent2 event) {
        ServiceContext serviceContext = event.getConnection();
        serviceContext.bind(GetFailoverServiceConfigurationMsg.class, this);
        serviceContext.bind(SetFailoverServiceConfigurationMsg.class, this);
        serviceContext.bind(SyncServerStateMsg.class, this);
        registerAssemblers(serviceContext, assemblers);
    }

    public void handle(GetFailoverServiceConfigurationMsg msg) {
        // Read into a local once, so the reply uses a single reference even if a concurrent set
        // replaces the field.
        FailoverServiceConfiguration configuration = this.configuration;
        new FailoverServiceConfigurationMsg(msg.getConnection(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    public synchronized void handle(SetFailoverServiceConfigurationMsg msg) {
        boolean debugEnabled = DebugFlags.enabled;
        try {
            FailoverServiceConfiguration newConfig = msg.getConfiguration();
            FailoverServiceConfiguration oldConfig = configuration;

            // Written before the field is swapped. If the write throws, the in-memory
            // configuration and the running service stay as they were and the client gets an
            // error.
            configurationFile.write(newConfig);
            configuration = newConfig;
            // only the first matching change is applied
            update:
            {
                // With DebugFlags.enabled false, a matched branch breaks out of the labelled
                // block; when it is true, every later check is evaluated as well.
                if (newConfig.isEnabled() == false) {
                    stopFailoverService();
                    if (!debugEnabled) break update;
                }
                // startFailoverService reads this.configuration, which was already replaced above,
                // so a restart picks up the new values.
                if (oldConfig.equals(newConfig) == false) {
                    restartFailoverService();
                    if (!debugEnabled) break update;
                }

                // With debug off, this and the next branch are reached only when the
                // configurations compared equal; they adjust the running service directly instead
                // of restarting it.
                if (oldConfig.isForceStart() == false && newConfig.isForceStart() == true) {
                    failoverService.setForceStart(true);

                    if (!debugEnabled) break update;
                }

                if (oldConfig.isForceStart() == true && newConfig.isForceStart() == false) {
                    failoverService.setForceStart(false);
                }
            }

            sendOk(msg);
        } catch (Exception e) {
            // startFailoverService catches its own failures, so this mostly sees errors from the
            // file write or from the setForceStart calls; they are reported with message 14 and
            // the exception text.
            logWriteFailure(e);
            sendError(msg, strings[14], e.toString());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Checks a manager configuration by building and initializing a throwaway FailoverService that
     * is never activated; the running service is not touched.
     */
    public synchronized void handle(SyncServerStateMsg msg) {
        FailoverService newInstance = null;
        try {
            // Rejects the request when its binding matches the running service's binding, before
            // any temporary instance is built.
            checkNotDuplicateBinding(msg.getManagerConfiguration());
            newInstance = new FailoverService(context, hostName, instanceName, msg.getManagerConfiguration(), msg.getSubstitution());
            // The second argument is false here, while startFailoverService passes true.
            newInstance.initialize(msg.isForceStart(), false);

            sendOk(msg);
        } catch (ConfigurationConflictException e) {
            sendError(msg, strings[15], "");
        } catch (Exception e) {
            logStartFailure(e);
            sendError(msg, strings[16], e);
        } finally {
            // Runs on success and on failure, so the temporary instance never outlives the
            // message; newInstance is still null if the conflict check or the constructor threw.
            IOTools.dispose(newInstance);
            msg.setHandled();
        }
    }

    /**
     * Lists the file, host name, configuration and running service, followed by the base-class
     * text.
     */
    @Override
    public String toString() {
        boolean debugEnabled = DebugFlags.enabled;
        StringBuilder builder = new StringBuilder(strings[5]).append(configurationFile).append(strings[1]).append(hostName).append('\'').append(strings[3]).append(strings[4]).append(configuration).append(strings[2]).append(failoverService).append(strings[6]).append(super.toString());
        int i = AbstractEvent.dispatchDepth;
        if (debugEnabled) {
            AbstractEvent.dispatchDepth = ++i;
        }
        return builder.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // Loaded before handlers are bound, so no message can observe a null configuration.
        configuration = loadConfiguration();
        logStarting();
        logStarted();
        bindEventHandlers();
        // A disabled configuration leaves failoverService null until a set message brings a
        // changed, enabled configuration.
        if (configuration.isEnabled()) {
            startFailoverService();
        }
    }

    @Override
    protected void actualStop() {
        // Unbinds first, so no new connection gets handlers while the service is being disposed.
        unbindEventHandlers();
        stopFailoverService();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private FailoverServiceConfiguration loadConfiguration() throws IOException {
        // When reading is not allowed, the default is returned without touching the file;
        // otherwise read errors propagate as IOException and abort actualStart.
        if (configurationFile.readAllowed() == false) {
            logDefaultConfigUsed();

            return defaultConfiguration;
        }
        return configurationFile.read();
    }

    private void bindEventHandlers() {
        context.bind(ConnectionEvent2.class, this);
    }

    private void unbindEventHandlers() {
        context.unbind(ConnectionEvent2.class, this);
    }

    /**
     * Never throws despite its signature. On any failure it disposes the partial instance, logs,
     * sets enabled to false on the current configuration object and persists it, so a later start
     * finds it disabled if that write succeeded.
     */
    private void startFailoverService() throws Exception {
        try {
            failoverService = new FailoverService(context, hostName, instanceName,  configuration.getManagerConfiguration(), configuration.getSubstitution());
            failoverService.initialize(configuration.isForceStart(), true);
            failoverService.activate();
        } catch (Exception e) {
            stopFailoverService();

            logStartFailure(e);
            configuration.setEnabled(false);
            persistConfiguration();
        }
    }

    private void stopFailoverService() {
        // Clearing the reference after disposal makes checkNotDuplicateBinding and later stops
        // treat the service as absent.
        IOTools.dispose(failoverService);
        failoverService = null;
    }

    private void restartFailoverService() throws Exception {
        stopFailoverService();
        startFailoverService();
    }

    /**
     * Failures are only logged; the in-memory configuration keeps the change even when the file
     * does not.
     */
    private void persistConfiguration() {
        try {
            configurationFile.write(configuration);
        } catch (Exception e) {
            logWriteFailure(e);
        }
    }

    private void checkNotDuplicateBinding(ManagerConfiguration configuration) throws ConfigurationConflictException {
        // Only a running service can conflict; when none is running, any binding is accepted.
        if (failoverService != null && this.configuration.getManagerConfiguration().isSameBinding(configuration)) {
            throw new ConfigurationConflictException(null);
        }
    }

    private void logCreated() {
        // Each log helper checks the level first, so string concatenation, including this object's
        // toString, only happens when that level is enabled.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[8]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[9] + this);
        }
    }

    private void logStarting() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[0] + configuration);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[7]);
        }
    }

    private void logStartFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[10], e);
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[17]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[13]);
        }
    }

    private void logDefaultConfigUsed() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[12]);
        }
    }

    private void logWriteFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[11], e);
        }
    }

    /**
     * Log and error texts by index; for example 14, 15 and 16 are passed to sendError for a set
     * failure, a binding conflict and a sync failure.
     */
    private final static String[] strings = {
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
            decodeString(decodeChars(""))};

    /**
     * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
     * string.
     */
    private static String decodeString(char[] da) {
        char[] ca = da;
        for (int i = 0, n = ca.length; i < n; i++) {
            switch (i % 5) {
                case 0 /*0*/:
                    ca[i] = (char) (ca[i] ^ 54);
                    break;
                case 1 /*1*/:
                    ca[i] = (char) (ca[i] ^ 72);
                    break;
                case 2 /*2*/:
                    ca[i] = (char) (ca[i] ^ 37);
                    break;
                case 3 /*3*/:
                    ca[i] = (char) (ca[i] ^ 7);
                    break;
                default:
                    ca[i] = (char) (ca[i] ^ 55);
                    break;
            }
        }
        return new String(da).intern();
    }

    /**
     * A one-character input gets an extra XOR here before decodeString runs.
     */
    private static char[] decodeChars(String s) {
        char ca[] = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 55);
        }
        return ca;
    }
}
