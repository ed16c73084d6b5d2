package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Runs file transfers on a worker thread, logs their progress and
 * dispatches transfer events to registered listeners.
 */
public class TransferClient {

    public static final int LEVEL_HIGH = 2;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_LOW = 0;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final int MODE_EXTENDED = 2;

    private String             host       = null;
    private String             remotePath = null;
    private String             localPath  = null;
    boolean debug                                              = false;
    PrintStream log        = System.out;
    private boolean passive    = true;
    private boolean secure     = false;
    private int     retryCount = 3;
    private int     bufferSize = LEVEL_HIGH;
    private int     threadCount = 1;
    private int     mode        = MODE_DEFAULT;
    private EventListenerList listeners = new EventListenerList();

    private boolean enabled = true;

    private TransferTask               task   = null;
    private ErrorCapturingThreadGroup  worker = null;

    public static int depth;

    /**
     * Starts a transfer task on its own thread and waits for it to finish.
     *
     * @param settings connection settings
     * @param fileToTransfer file to transfer
     * @param direction transfer direction (0 for download, 1 for upload)
     */
    private void startTransfer(ConnectionSettings settings, File fileToTransfer, int direction) throws TransferException {
        worker = new ErrorCapturingThreadGroup();
        task = new TransferTask(worker, this, settings, fileToTransfer, direction);
        worker.setThread(task);
        task.start();
        worker.waitForCompletion();
    }

    /**
     * Initiates a download of the specified file.
     *
     * @param fileToDownload file to download
     * @param connectionSettings connection settings
     */
    public void download(File fileToDownload, ConnectionSettings connectionSettings) throws TransferException {
        startTransfer(connectionSettings, fileToDownload, 0);
    }

    /**
     * Initiates an upload of the specified file.
     *
     * @param settings upload settings
     * @param fileToUpload file to upload
     */
    public void upload(ConnectionSettings settings, File fileToUpload) throws TransferException {
        startTransfer(settings, fileToUpload, 1);
    }

    /**
     * Dispatches an error event to all registered listeners.
     *
     * @param errorPair error name-value pair
     */
    public synchronized void fireErrorEvent(NameValuePair errorPair) {
        int i;
        int d = depth;
        log(STRINGS[8]);
        EventListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (i = 0; i < listeners.length; i++) {
            ((TransferListener)listeners[i]).onPair(errorPair);
            if (d != 0) break;
        }
    }

    /**
     * Dispatches a progress event to all registered listeners.
     *
     * @param event progress event
     */
    public synchronized void fireProgressEvent(FileEntry2 event) {
        int i;
        int d = depth;
        if (event.getType() == 1) {
            log(STRINGS[5] + event.getName() + STRINGS[6] + event.getValue());
            if (d != 0) log(STRINGS[4] + event.getName() + STRINGS[6] + event.getValue());
        } else {
            log(STRINGS[4] + event.getName() + STRINGS[6] + event.getValue());
        }
        EventListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (i = 0; i < listeners.length; i++) {
            ((TransferListener)listeners[i]).transfer(event);
            if (d != 0) break;
        }
    }

    /**
     * Logs a file transfer record.
     *
     * @param record file transfer record
     */
    public synchronized void logFileTransfer(TransferRecord record) {
        if (record.getMode() == 0) {
            log(STRINGS[9] + record.getStart() + STRINGS[10] + record.getEnd() + STRINGS[11] + record.getTarget() + STRINGS[13] + record.getSource());
            if (depth == 0) return;
        }
        log(STRINGS[12] + record.getStart() + STRINGS[10] + record.getEnd() + STRINGS[11] + record.getSource() + STRINGS[14] + record.getTarget());
    }

    /**
     * Dispatches a file event to all registered listeners.
     *
     * @param fileEvent file event
     */
    public synchronized void fireFileEvent(TextValue fileEvent) {
        int i;
        int d = depth;
        log(STRINGS[3] + fileEvent.getValue());
        EventListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (i = 0; i < listeners.length; i++) {
            ((TransferListener)listeners[i]).onValue(fileEvent);
            if (d != 0) break;
        }
    }

    /**
     * Logs the elapsed time as hours, minutes and seconds and dispatches
     * the time event to all registered listeners.
     *
     * @param timeEvent time event
     */
    public synchronized void fireTimeEvent(NamedTimestamp timeEvent) {
        int i, d = depth;
        int sec_in_ms = 1000;
        int min_in_ms = sec_in_ms * 60;
        int hr_in_ms = min_in_ms * 60;

        long h = timeEvent.getTimestamp() / hr_in_ms;
        long m = (timeEvent.getTimestamp() / min_in_ms) - (h * 60);
        long s = (timeEvent.getTimestamp() / sec_in_ms) - (m * 60) - (h * 60 * 60);

        log(STRINGS[16] + h + STRINGS[17] + m + STRINGS[15] + s + STRINGS[18]);
        EventListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (i = 0; i < listeners.length; i++) {
            ((TransferListener)listeners[i]).onTimestamp(timeEvent);
            if (d != 0){
                AbstractEvent.dispatchDepth++;
                break;
            }
        }
    }

    /**
     * Dispatches a generic event to all registered listeners.
     *
     * @param event transfer event
     */
    public void fireEvent(NumberValue event) {
        int i;
        int d = depth;
        EventListener[] listeners = this.listeners.getListeners(TransferListener.class);
        for (i = 0; i < listeners.length; i++) {
            ((TransferListener)listeners[i]).onCount(event);
            if (d != 0) break;
        }
    }

    /**
     * Logs a message if debugging is enabled.
     *
     * @param message message to log
     */
    public synchronized void log(String message) {
        if (isDebug() && log != null) {
            log.print(SimpleDateFormat.getDateTimeInstance().format(
                    new Date(System.currentTimeMillis())));
            log.print(" ");
            log.println(message);
        }
    }

    /**
     * Enables or disables the transfer client.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true if the transfer client is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the remote host.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the configured remote host.
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the remote path for transfers.
     */
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /**
     * Returns the configured remote path.
     */
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * Enables or disables debug logging.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns true if debug logging is enabled.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Sets the log output stream.
     */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    /**
     * Returns the log output stream.
     */
    public PrintStream getLog() {
        return log;
    }

    /**
     * Enables or disables passive mode.
     */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Returns true if passive mode is enabled.
     */
    public boolean isPassive() {
        return passive;
    }

    /**
     * Enables or disables secure mode.
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Returns true if secure mode is enabled.
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Sets the number of retry attempts for transfers.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Returns the number of retry attempts for transfers.
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Sets the local path for file transfers.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Returns the configured local file path.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Sets the buffer size level; must be one of the LEVEL constants.
     */
    public void setBufferSize(int bufferSize) {
        if (bufferSize == LEVEL_HIGH || bufferSize == LEVEL_MEDIUM || bufferSize == LEVEL_LOW)
            this.bufferSize = bufferSize;
        else
            throw new ErrorWrapper(this, STRINGS[7] + bufferSize + STRINGS[0]);
    }

    /**
     * Returns the configured buffer size level.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the number of threads to use for transfers (1 to 10).
     */
    public void setThreadCount(int threadCount) {
        if (threadCount > 0 && threadCount < 11) {
            this.threadCount = threadCount;
            if (depth == 0)
                return;
        }
        throw new ErrorWrapper(this, STRINGS[1] + threadCount + STRINGS[0]);
    }

    /**
     * Returns the number of threads configured for transfers.
     */
    public int getThreadCount() {
        return threadCount;
    }

    /**
     * Sets the transfer mode; must be one of the MODE constants.
     */
    public void setMode(int mode) {
        if (mode == MODE_ALTERNATE || mode == MODE_DEFAULT || mode == MODE_EXTENDED)
            this.mode = mode;
        else
            throw new ErrorWrapper(this, STRINGS[2] + mode + STRINGS[0]);
    }

    /**
     * Returns the configured transfer mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Interrupts the running transfer, if any.
     */
    public void cancel() {
        if (worker != null)
            worker.interrupt();
    }

    /**
     * Adds a transfer listener.
     */
    public void addListener(TransferListener listener) {
        listeners.add(TransferListener.class, listener);
    }

    /**
     * Removes a transfer listener.
     */
    public void removeListener(TransferListener listener) {
        listeners.remove(TransferListener.class, listener);
    }

    // Encoded string table.
    private static final String[] STRINGS = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    /**
     * XORs each character with a key that repeats every five characters.
     */
    private static String decodeString(char[] str) {
        int i, mask = 1, m;
        for (i = 0, m = str.length; i < m; i++) {
            switch (i % 5) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 1;
                    break;
            }
            str[i] = (char)(str[i] ^ mask);
        }
        return new String(str).intern();
    }

    /**
     * Converts the string to characters, flipping the first one for strings shorter than two.
     */
    private static char[] xorChars(String str) {
        char[] ch = str.toCharArray();
        if (ch.length == 1)
            ch[0] = (char)(ch[0] ^ 1);
        return ch;
    }

}
