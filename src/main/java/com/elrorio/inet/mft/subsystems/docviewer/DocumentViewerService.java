/*
 * Runs an external document converter for conversion events and controls a helper service through
 * start and stop scripts, while answering get and set configuration messages from management
 * connections. Starting runs the start script and then binds this object to ServiceEvent and
 * ConnectionEvent2. Each ServiceEvent binds conversion events on its descriptor to this object,
 * and each ConnectionEvent2 binds the two configuration messages and registers the message
 * assemblers on that connection. The configuration field is the shared state: it is loaded at
 * construction, reloaded by the get handler when the file has changed, and replaced by the set
 * handler. The convert command reads host, port, customer id and license key from it.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.DocumentConversionEvent;
import com.elrorio.inet.mft.LockEventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.server.BaseManagerService;
import com.elrorio.inet.mft.management.server.ManagedTemplate;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.inet.mft.subsystems.docviewer.management.DocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.DocumentViewerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg$Handler;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationMsg$Handler;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationMsg$Assembler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentViewerService extends AbstractService<EventContext>
        implements ManagedTemplate, UpdateHandler,
                GetDocumentViewerConfigurationMsg$Handler,
                SetDocumentViewerConfigurationMsg$Handler, LockEventHandler {

    /**
     * Script names are resolved against scriptsDir by runScript; startService, stopService and
     * restartService run them.
     */
    private static final String START_SERVICE_SCRIPT = decodeString(decodeChars(""));
    private static final String STOP_SERVICE_SCRIPT = decodeString(decodeChars(""));
    /**
     * Fallback that restoreConfiguration returns when the file may not be read or reading fails;
     * its port is 18580.
     */
    private static final DocumentViewerConfiguration DEFAULT_CONFIG;

    /**
     * Registered on each management connection in handle(ConnectionEvent2), next to the bindings
     * for the two configuration messages.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS;

    /**
     * Members pick text constants by index from this table, so existing indexes must keep their
     * position.
     */
    private static final String[] decodedStrings;

    static {
        // The size of 32 covers index 31, the highest one used (by createConvertCommand); a new
        // constant needs a larger array.
        String[] strings = new String[32];
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        strings[26] = decodeString(decodeChars(""));
        strings[27] = decodeString(decodeChars(""));
        strings[28] = decodeString(decodeChars(""));
        strings[29] = decodeString(decodeChars(""));
        strings[30] = decodeString(decodeChars(""));
        strings[31] = decodeString(decodeChars(""));
        decodedStrings = strings;

        DEFAULT_CONFIG = new DocumentViewerConfiguration("", 18580, "", "");

        ASSEMBLERS = new ManagerMsgAssembler[]{
                new GetDocumentViewerConfigurationMsg$Assembler(),
                new DocumentViewerConfigurationMsg$Assembler(),
                new SetDocumentViewerConfigurationMsg$Assembler()
        };
    }

    /**
     * Converter executable under installDir, built from entries 15 and 14; createConvertCommand
     * passes its absolute path.
     */
    private final File converter;
    /**
     * Base for resolving script names, and the working directory each script runs in.
     */
    private final File scriptsDir;
    /**
     * Source of the saved configuration; the get handler asks it whether it has changed, and the
     * set handler writes to it.
     */
    private final ConfigurationFile configurationFile;
    private final Logger logger;

    /**
     * Written only by the constructor and the synchronized get and set handlers;
     * createConvertCommand and get replies read it.
     */
    private DocumentViewerConfiguration configuration;

    /**
     * installDir must not be null, as Assert.notNull checks. All fields are assigned before the
     * two log calls, because the parameter log prints toString, which reads every field.
     */
    public DocumentViewerService(String installDir) throws Exception {
        Assert.notNull(installDir);
        converter = new File(installDir, decodedStrings[15] + File.separator + decodedStrings[14]);
        scriptsDir = new File(installDir, decodedStrings[12]);
        configurationFile = new ConfigurationFile(new File(installDir));
        logger = Logger.getLogger(decodedStrings[13]);
        configuration = restoreConfiguration();
        logInstanceCreated();
        logInstanceParameters();
    }

    /**
     * Reached for each ServiceEvent once attach has run; later conversion events on that
     * descriptor arrive at handle(DocumentConversionEvent).
     */
    public void handle(ServiceEvent servEvt) {
        servEvt.getDescriptor().bind(DocumentConversionEvent.class, this);
    }

    /**
     * Gives each new connection handlers for both configuration messages and the assemblers they
     * need.
     */
    public synchronized void handle(ConnectionEvent2 connEvt) {
        ConnectionContext connection = connEvt.getConnection();
        connection.bind(GetDocumentViewerConfigurationMsg.class, this);
        connection.bind(SetDocumentViewerConfigurationMsg.class, this);
        BaseManagerService.registerAssemblers(connection, ASSEMBLERS);
    }

    /**
     * Rereads the file only when isModified reports a change. If read itself fails,
     * restoreConfiguration returns DEFAULT_CONFIG, and that becomes the current configuration. If
     * isModified or readAllowed throws, the error is logged and the old configuration is kept. In
     * both cases the reply is still sent with the request id.
     */
    public synchronized void handle(GetDocumentViewerConfigurationMsg msg) {
        try {
            if (configurationFile.isModified()) {
                configuration = restoreConfiguration();
            }
        } catch (Exception e) {
            logErrorRestoringConfiguration(e);
        }
        new DocumentViewerConfigurationMsg(msg.getConnectionContext(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    /**
     * A host that is empty or only whitespace gets an OK reply, but nothing is written and the
     * configuration does not change. Otherwise the file is written first, then the field, and the
     * service restarts only when the new value differs.
     */
    public synchronized void handle(SetDocumentViewerConfigurationMsg msg) {
        DocumentViewerConfiguration previousConfig = configuration;
        DocumentViewerConfiguration newConfig = msg.getConfiguration();
        try {
            if (newConfig.getHost().trim().length() != 0) {
                // If this write throws, the field has not been replaced yet, and the generic catch
                // reports the error.
                configurationFile.write(newConfig);
                configuration = newConfig;
                // Comparison uses equals, so resending the same configuration rewrites the file
                // and replies OK without running either script.
                if (!previousConfig.equals(newConfig)) {
                    restartService();
                }
            }
            BaseManagerService.sendOk(msg);
        } catch (ScriptException e) {
            // Only script failures put the previous in-memory configuration back, before the error
            // reply goes out.
            configuration = previousConfig;
            logErrorRestartingService(e);
            // Both error paths send the same entry 17 with an empty detail string.
            BaseManagerService.sendError(msg.getConnectionContext(), msg.getId(), decodedStrings[17], "");
        } catch (Exception e) {
            logErrorSettingConfiguration(e);
            BaseManagerService.sendError(msg.getConnectionContext(), msg.getId(), decodedStrings[17], "");
        } finally {
            // The finally block marks the message handled on success and on every error path.
            msg.setHandled();
        }
    }

    /**
     * Treats the event's target file as a directory and builds the converter output path from it
     * plus the format name. For example, target /out with format pdf gives /out/pdf. A nonzero
     * converter exit becomes a ConvertionException whose message is formatted with the source
     * path. Afterwards the result file and the file to delete are named from the format. Any
     * exception goes to event.setError instead of propagating.
     */
    public void handle(DocumentConversionEvent event) {
        String format = event.getFormat();
        String sourceFile = event.getSourceFile();
        File targetDir = new File(event.getTargetFile());
        String targetFile = new File(targetDir, event.getFormat()).getAbsolutePath();
        // mkdirs also creates missing parent directories.
        if (!targetDir.exists()) targetDir.mkdirs();
        try {
            if (!runAndWait(null, createConvertCommand(sourceFile, targetFile))) {
                throw new ConvertionException(String.format(decodedStrings[1], sourceFile));
            }
            // The name comes from pattern entry 21 with the format inserted, so the converter's
            // output must use that name.
            File document = getConvertedFile(targetDir, format);
            // The second file, named by pattern entry 3, is deleted before the document is handed
            // to the event.
            getRudimentaryFile(targetDir, format).delete();
            event.setDocument(new Document(format, document));
        } catch (Exception e) {
            event.setError(e);
        }
    }

    /**
     * Used by logInstanceParameters to log the converter path, scripts directory, configuration
     * file and configuration.
     */
    @Override
    public String toString() {
        return decodedStrings[8] + converter +
                decodedStrings[9] + scriptsDir +
                decodedStrings[6] + configurationFile +
                decodedStrings[7] + configuration + '}';
    }

    /**
     * Runs the script before attaching, so events are bound only after a start attempt.
     * startService logs script failures instead of throwing, so start goes on even when the script
     * fails.
     */
    @Override
    protected void actualStart() throws Exception {
        startService();
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        stopService();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Any Throwable from read, Errors included, falls back to DEFAULT_CONFIG. Only an exception
     * from readAllowed can leave this method.
     */
    private DocumentViewerConfiguration restoreConfiguration() throws IOException {
        if (!configurationFile.readAllowed()) {
            logConfigurationFileNotAvailable();
            return DEFAULT_CONFIG;
        }
        try {
            return configurationFile.read();
        } catch (Throwable e) {
            logErrorRestoringConfiguration(e);
            return DEFAULT_CONFIG;
        }
    }

    /**
     * context is the event context held by AbstractService; detach must unbind the same two event
     * types.
     */
    private void attach() {
        context.bind(ServiceEvent.class, this);
        context.bind(ConnectionEvent2.class, this);
    }

    private void detach() {
        context.unbind(ServiceEvent.class, this);
        context.unbind(ConnectionEvent2.class, this);
    }

    /**
     * Logs failures instead of throwing, so a failing script never aborts the lifecycle step.
     */
    private void startService() {
        try {
            runScript(START_SERVICE_SCRIPT);
        } catch (Throwable e) {
            logErrorStartingService(e);
        }
    }

    private void stopService() {
        try {
            runScript(STOP_SERVICE_SCRIPT);
        } catch (Throwable e) {
            logErrorStoppingService(e);
        }
    }

    /**
     * If the stop script fails, its ScriptException is thrown before the start script runs.
     */
    private void restartService() throws ScriptException {
        runScript(STOP_SERVICE_SCRIPT);
        runScript(START_SERVICE_SCRIPT);
    }

    /**
     * Runs the canonical script path with scriptsDir as working directory. A nonzero exit throws a
     * cause-less ScriptException, which the catch below wraps again, so callers always receive a
     * ScriptException.
     */
    private void runScript(String script) throws ScriptException {
        try {
            String scriptBin = new File(scriptsDir, script).getCanonicalPath();
            if (!runAndWait(scriptsDir, scriptBin)) throw new ScriptException();
        } catch (Exception e) {
            throw new ScriptException(e);
        }
    }

    private File getConvertedFile(File dir, String format) {
        return new File(dir, String.format(decodedStrings[21], format));
    }

    private File getRudimentaryFile(File dir, String format) {
        return new File(dir, String.format(decodedStrings[3], format));
    }

    /**
     * A null dir makes ProcessBuilder use the JVM's working directory. stderr is merged into
     * stdout so there is only one stream to read, and the output is logged before waitFor. Returns
     * true only for exit code 0.
     */
    private boolean runAndWait(File dir, String... cmdl) throws Exception {
        Process p = new ProcessBuilder(cmdl)
                .directory(dir)
                .redirectErrorStream(true)
                .start();
        logProcessOutput(p);
        return p.waitFor() == 0;
    }

    /**
     * The argument order is fixed. Entries 29 and 31 come before the converter path, host and port
     * are formatted into pattern 27, and every other argument is a prefix entry followed by its
     * value.
     */
    private String[] createConvertCommand(String sourceFile, String targetFile) {
        return new String[]{
                decodedStrings[29], decodedStrings[31],
                converter.getAbsolutePath(),
                String.format(decodedStrings[27], configuration.getHost(), configuration.getPort()),
                decodedStrings[28] + configuration.getCustomerId(),
                decodedStrings[30] + configuration.getLicenseKey(),
                decodedStrings[26] + sourceFile,
                decodedStrings[25] + targetFile
        };
    }

    /**
     * Each log helper checks the level first, so the message is built only when it will be
     * recorded.
     */
    private void logInstanceCreated() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, decodedStrings[2]);
    }

    private void logInstanceParameters() {
        if (!logger.isLoggable(Level.CONFIG)) return;
        // Concatenating this calls toString, which happens only when CONFIG is enabled.
        logger.log(Level.CONFIG, decodedStrings[16] + this);
    }

    private void logServiceStarted() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, decodedStrings[22]);
    }

    private void logServiceStopped() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, decodedStrings[11]);
    }

    private void logServiceDisposed() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, decodedStrings[4]);
    }

    private void logConfigurationFileNotAvailable() {
        if (!logger.isLoggable(Level.CONFIG)) return;
        logger.log(Level.CONFIG, decodedStrings[20]);
    }

    private void logErrorRestoringConfiguration(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, decodedStrings[19], e);
    }

    private void logErrorRestartingService(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, decodedStrings[18], e);
    }

    private void logErrorSettingConfiguration(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, decodedStrings[0], e);
    }

    private void logErrorStartingService(Throwable th) {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, decodedStrings[5], th);
    }

    private void logErrorStoppingService(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, decodedStrings[10], th);
    }

    /**
     * When FINE is off, returns without reading the stream. Otherwise it reads the merged output
     * to its end, puts a tab before each line and entry 23 after it, and logs all of it as one
     * FINE message. A read failure is logged at WARNING without the exception, and the reader is
     * closed in finally.
     */
    private void logProcessOutput(Process p) {
        if (!logger.isLoggable(Level.FINE)) return;
        BufferedReader pReader = null;
        try {
            pReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuilder pOut = new StringBuilder();
            String pLine;
            while ((pLine = pReader.readLine()) != null) {
                pOut.append("\t").append(pLine).append(decodedStrings[23]);
            }
            logger.log(Level.FINE, pOut.toString());
        } catch (Exception e) {
            logger.log(Level.WARNING, decodedStrings[24]);
        } finally {
            IOTools.close(pReader);
        }
    }

    /**
     * Only this class creates it, in runScript. The set handler catches it separately to put the
     * previous configuration back.
     */
    static class ScriptException extends Exception {
        private ScriptException() {
        }

        private ScriptException(Throwable cause) {
            super(cause);
        }
    }

    // String constants are stored XOR-obfuscated and decoded at class initialization
    private static char[] decodeChars(String encoded) {
        // Only a one-character input has its character XORed with 0x65; longer input comes back as
        // an unchanged char array.
        char[] chrs = encoded.toCharArray();
        if (chrs.length == 1) {
            chrs[0] ^= 0x65;
        }
        return chrs;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5: 3, 14, 50, 101, 101. For
     * example, index 7 gives 7 % 5 = 2, so key 50. The result is interned, so equal constants
     * share one instance.
     */
    private static String decodeString(final char[] chrs) {
        for (int i = 0, len = chrs.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chrs[i] ^= 3;
                    break;
                case 1:
                    chrs[i] ^= 14;
                    break;
                case 2:
                    chrs[i] ^= 50;
                    break;
                case 3:
                    chrs[i] ^= 101;
                    break;
                default:
                    chrs[i] ^= 101;
                    break;
            }
        }
        return new String(chrs).intern();
    }
}
