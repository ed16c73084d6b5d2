package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The base of an FTP client engine ({@link FtpClient2}): the connection settings (host,
 * port, timeouts, proxy, login), the transfer settings, the listeners of the client's
 * events, the listing parser in use, and the helpers the engine shares. The FTP operations
 * themselves are left to the subclass.
 */
public abstract class BaseFtpClient {
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /** The client the events name as their source and that keeps the listing parser. */
    protected final BaseFtpClient ftp = this;

    protected String hostname;
    protected int port;
    protected int timeout;
    protected int socketSettings;
    protected String proxyHost;
    protected int proxyPort;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyType;
    protected String username;
    protected String password;
    protected String account;
    protected String encoding;
    protected int bufferSize = DEFAULT_BUFFER_SIZE;
    protected boolean autoMode;
    protected String currentFileName;
    protected String currentFilePath;
    protected volatile boolean cancelled;

    private final Vector listeners = new Vector();
    private ListingParser listingParser;
    private PrintStream logStream;
    private String localCharset;
    private String remoteCharset;
    private String activeAddress;

    // --- settings

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        Assert.isValidString(hostname);
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    /** Sets the socket timeout of the control and data connections, in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getSocketSettings() {
        return socketSettings;
    }

    /** Sets the linger time of the sockets on close, in seconds (0 for none). */
    public void setSocketSettings(int socketSettings) {
        this.socketSettings = socketSettings;
    }

    /**
     * Connects through the given proxy; the connect command is the one the proxy expects.
     * A null host connects directly.
     */
    public void setProxy(String host, int port, String username, String password, String connectCommand) {
        this.proxyHost = host;
        this.proxyPort = port;
        this.proxyUsername = username;
        this.proxyPassword = password;
        this.proxyType = connectCommand;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEncoding() {
        return encoding;
    }

    /** Sets the character encoding of the control connection and of listings (null for the platform's). */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        Assert.greater(bufferSize, 0L, String.valueOf(bufferSize));
        this.bufferSize = bufferSize;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    /** Chooses the transfer type of each file by its MIME type when set. */
    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /** Names the file the next transfer reads or writes (for its transfer type and progress events). */
    public void setCurrentFile(String name, String path) {
        this.currentFileName = name;
        this.currentFilePath = path;
    }

    public String getLocalCharset() {
        return localCharset;
    }

    public void setLocalCharset(String localCharset) {
        this.localCharset = localCharset;
    }

    public String getRemoteCharset() {
        return remoteCharset;
    }

    /** Sets the charsets between which text transfers are converted (none when either is null). */
    public void setRemoteCharset(String remoteCharset) {
        this.remoteCharset = remoteCharset;
    }

    /** Sets the address sent in the address command of active transfers (null for the local address). */
    public void setActiveAddress(String activeAddress) {
        this.activeAddress = activeAddress;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    /** Sets the stream the commands and replies are echoed to (null for none). */
    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    public ListingParser getListingParser() {
        return listingParser;
    }

    /** Sets the parser of directory listings; when none is set, login chooses one by the server's system type. */
    public void setListingParser(ListingParser listingParser) {
        this.listingParser = listingParser;
    }

    /** Stops the running transfer at the next block. */
    public void cancel() {
        cancelled = true;
    }

    public void resetCancel() {
        cancelled = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // --- events

    public void addListener(EventVisitor listener) {
        Assert.notNull(listener);
        listeners.addElement(listener);
    }

    public void removeListener(EventVisitor listener) {
        listeners.removeElement(listener);
    }

    protected void fireEvent(FtpEvent event) {
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            event.accept((EventVisitor) copy.elementAt(i));
        }
    }

    /** Progress events are built only when someone listens. */
    protected boolean shouldReportProgress() {
        return !listeners.isEmpty();
    }

    // --- helpers

    /** Writes a command or reply line to the log stream, if one is set. */
    protected void echoLine(String line) {
        PrintStream stream = logStream;
        if (stream != null && line != null) {
            stream.println(line);
        }
    }

    /** The address to send in the address command of active transfers, or null for the local one. */
    protected String overrideHostOrNull() {
        return (activeAddress != null && activeAddress.length() > 0) ? activeAddress : null;
    }

    /** A reader of listing data in the encoding of the connection. */
    protected InputStreamReader getDataInputStream(InputStream in) throws IOException {
        return (encoding != null) ? new InputStreamReader(in, encoding) : new InputStreamReader(in);
    }

    /** Skips the first bytes of a stream to upload (a resumed transfer). */
    protected void skipBytes(InputStream in, long count) throws FtpException {
        try {
            while (count > 0) {
                long skipped = in.skip(count);
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        throw new FtpException(String.valueOf(count));
                    }
                    skipped = 1;
                }
                count -= skipped;
            }
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /** Removes a remote directory with everything in it. */
    protected void deleteDirectoryTree(String directory) throws FtpException {
        Vector entries = listDirectory(directory);
        for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
            DirectoryEntry2 entry = (DirectoryEntry2) e.nextElement();
            String name = entry.getName();
            if (name.equals(".") || name.equals("..")) {
                continue;
            }
            String path = directory.endsWith("/") ? directory + name : directory + "/" + name;
            if (entry.isDirectory()) {
                deleteDirectoryTree(path);
            } else {
                deleteFile(path);
            }
        }
        removeDirectory(directory, false);
    }

    // --- operations of the engine


    public abstract void connect() throws FtpException;

    public abstract void connect(boolean autoLogin) throws FtpException;

    public abstract void login() throws FtpException;

    public abstract void closeConnections();

    public abstract boolean checkConnection();

    public abstract String executeRaw(String command) throws FtpException;

    public abstract String executeCommand(String command) throws FtpException;

    public abstract boolean hasFeature(String featureIdentifier);

    public abstract OutputStream openUploadStream(String remote, boolean appendFile, long offset) throws FtpException;

    public abstract String upload(InputStream in, String remote) throws FtpException;

    public abstract String uploadStream( InputStream in, String remote, boolean appendFile, long offset, long length, boolean storeUnique ) throws FtpException;

    public abstract InputStream openDownloadStream(String remote, long offset) throws FtpException;

    public abstract void download(OutputStream out, String remote, long offset) throws FtpException;

    public abstract long getSize(String remote) throws FtpException;

    public abstract Date getModificationTime(String remote) throws FtpException;

    public abstract void setModificationTime(String remote, Date value) throws FtpException;

    public abstract void setModificationTimeLocal(String remote, Date value) throws FtpException;

    public abstract void setModificationTimeUtc(String remote, Date value) throws FtpException;

    public abstract void deleteFile(String remote) throws FtpException;

    public abstract void rename(String remoteFrom, String remoteTo) throws FtpException;

    public abstract String getRawListing(String listArgs) throws FtpException;

    public abstract Vector listEntries(String listArgs) throws FtpException;

    public abstract DirectoryEntry2 parseListing(String listLine) throws FtpException;

    public abstract Vector listMatching(String remoteDirectory, String pattern) throws FtpException;

    public abstract Vector listDirectory(String remoteDirectory) throws FtpException;

    public abstract Vector getFeatures() throws FtpException;

    public abstract Vector listNames(String listArgs) throws FtpException;

    public abstract String getWorkingDirectory() throws FtpException;

    public abstract void changeDirectory(String newDirectory) throws FtpException;

    public abstract void changeToParentDirectory() throws FtpException;

    public abstract void setFailOnError(boolean flag);

    public abstract boolean isFailOnError();

    public abstract void makeDirectory(String newDirectory) throws FtpException;

    public abstract void removeDirectory(String remoteDirectory, boolean recursive) throws FtpException;

    public abstract String getStatusText() throws FtpException;

    public abstract String noop() throws FtpException;

    public abstract int getTransferType();

    public abstract void setExtendedPassive(boolean useEpsv);

    public abstract boolean isExtendedPassive();

    public abstract boolean isUseIPv6();

    public abstract void setUseIPv6(boolean useIPv6);

    public abstract void setTransferType(int type) throws FtpException;

    public abstract boolean isUsePassive();

    public abstract void setUsePassive(boolean value);

    public abstract void setSendBufferSize(int value);

    public abstract void setReceiveBufferSize(int value);

    public abstract void setAddressOverride(String addressOverride) throws FtpException;

    public abstract void setQuitOnDisconnect(boolean value);

    public abstract boolean isQuitOnDisconnect();

    public abstract int getReplyCode();

    public abstract int getRetryCount();

    public abstract void setEchoCommands(boolean value);

    public abstract boolean isEchoCommands();

    public abstract void setRetryCount(int retryCount);

    public abstract int getPortMin();

    public abstract int getPortMax();

    public abstract void setPortMin(int value);

    public abstract void setPortMax(int value);

    public abstract void sendCommandWithArgs(String command, String args) throws FtpException;

    public abstract void checkReplyStatus() throws FtpException;
}
