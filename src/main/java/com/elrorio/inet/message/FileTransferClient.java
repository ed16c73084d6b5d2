/*
 * Connects to a remote file system through a session opened by a SessionFactory, and keeps a
 * current remote directory and a current local directory against which relative names are
 * resolved. Callers run listing, directory creation and removal, rename, upload and download on
 * that session, and the byte copying of each transfer is handed to a replaceable transfer-mode
 * state object. Most public methods are synchronized on the client, so they share the session,
 * both directories and the mode under one lock. Any operation that goes through ensureConnected
 * fails with IllegalStateException until connect has succeeded. After each successful action the
 * registered listeners receive an Operation describing it, and the recursive tree methods move
 * both directories temporarily and restore them afterwards.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.ProcessorFactory;
import com.elrorio.inet.ReplyValidator;
import com.elrorio.inet.HostKeyMismatchException;
import com.elrorio.inet.RequestExecutor;
import com.elrorio.inet.NamedResponder;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.PacketContext;
import com.elrorio.inet.StandardObjectFactory;
import com.elrorio.inet.StatusMessage;
import com.elrorio.inet.ProtocolFactory;
import com.elrorio.inet.DefaultProtocolFactory;
import com.elrorio.inet.d.AddressFilter;
import com.elrorio.inet.connection.SessionAddressFilter;
import com.elrorio.inet.connection.SessionInfo;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.filesystem.FileEntryInputStream;
import com.elrorio.inet.filesystem.FileEntryOutputStream;
import com.elrorio.inet.filesystem.FileSystem;
import com.elrorio.inet.filesystem.FileSystemFactory;
import com.elrorio.inet.listing.Filter2;
import com.elrorio.inet.listing.RegexFilter;
import com.elrorio.inet.operation.Command;
import com.elrorio.inet.operation.Credentials2;
import com.elrorio.inet.operation.EnumerationOperation;
import com.elrorio.inet.operation.Message;
import com.elrorio.inet.operation.Operation;
import com.elrorio.inet.operation.Reply;
import com.elrorio.inet.operation.SwappedHeader;
import com.elrorio.inet.operation.Triple;
import com.elrorio.inet.operation.Visitor;
import com.elrorio.inet.session.SocketConnection2;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileTransferClient {
    /**
     * Fallback buffer length for transfers when no block size is configured, or when the
     * connection's packet-based size comes out zero or negative.
     */
    private static int defaultBufferSize = 4096;
    /**
     * Shared by every client instance; it returns the executor, responder or validator that fits a
     * session's protocol version, so each request is built per call from the version the session
     * reports.
     */
    private static final ProcessorFactory handlers = new ProcessorFactory(new PacketContext[] {
            new StandardObjectFactory(), new StatusMessage(), new ProtocolFactory(), new DefaultProtocolFactory() });
    /**
     * Local working directory as a file entry; relative local names in upload and download are
     * resolved against it, and the tree methods swap it and restore it.
     */
    private FileEntry2 localRoot = null;
    /**
     * Stays null until connect stores the session's canonical root here; after that only a
     * changeDirectory that succeeds moves it, apart from the save-and-restore in the tree methods.
     */
    private FileEntry2 remoteDir = null;
    /**
     * Local file system, used to turn local paths into the same entry type the remote session
     * returns, so both sides can be passed to the transfer state.
     */
    private FileSystem fileFactory = FileSystemFactory.create();
    /**
     * Null before the first connect; after disconnect it stays set but closed, which is why
     * isConnected checks both conditions.
     */
    private FileSystem session = null;
    /**
     * Copy-on-write list: add and remove build a new list and swap the reference, so a
     * notification loop keeps iterating the list it started with even if a listener is added
     * during delivery.
     */
    private LinkedList listeners = new LinkedList();
    /**
     * Transport logger produced by the factory; setLogStream closes it and creates a replacement.
     */
    private FileLogger logger = null;
    /**
     * Factory that opens sessions and holds the log level, log stream, text encoding, protocol
     * version and blocking flag used by connect.
     */
    private SessionFactory loggerFactory = null;
    /**
     * Built in the constructor from the caller's parameters; the credential, host, port and
     * server-name setters write only into this object, so they take effect at the next connect.
     */
    private com.elrorio.inet.ssh.SshParameters connectionParams = null;
    /**
     * Only stored and returned here; getBasePathOf exposes it to code in the same package.
     */
    private String basePath = null;
    /**
     * Transfer mode strategy that every upload and download passes through; it starts in the
     * default mode and is replaced by setBinaryMode, setTextMode and setCompressed.
     */
    private TransferState state = new DefaultState(this);
    /**
     * Volatile so cancel can be called from another thread without the lock while a synchronized
     * transfer loop polls it; it stays set until resetCancel, so every later batch also stops at
     * once.
     */
    private volatile boolean cancelled = false;
    /**
     * Counts failed connects over the whole life of the client and is never reset, so the
     * protocol-version fallback in connect is tried only on the first failure ever.
     */
    private int retryCount = 0;
    /**
     * Zero means derive the block length from the connection; see getUploadBuffer.
     */
    private int uploadBlockSize = 0;
    private int downloadBlockSize = 0;
    /**
     * Minus one is copied into the connection parameters at connect, just like any value set
     * through setSendBuffer.
     */
    private int sendBuffer = -1;
    private int receiveBuffer = -1;
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Only updates the stored parameters; an open session keeps the credentials it was opened
     * with.
     */
    public void setCredentials(final String userName, final String password) {
        connectionParams.setUserName(userName);
        connectionParams.setPassword(password);
    }

    public void setServerAddress(final String hostname, final int portNum) {
        connectionParams.setHost(hostname);
        connectionParams.setPortNumber(portNum);
    }

    public void setServerName(final String virtualServerName) {
        connectionParams.setServerName(virtualServerName);
    }

    /**
     * Removes four entries, named by the string table, from the JVM-wide system properties and
     * installs the modified Properties object again, so every client in the process is affected.
     */
    public static void clearSystemProperties() {
        final Properties props = System.getProperties();
        props.remove(encodedStrings[27]);
        props.remove(encodedStrings[26]);
        props.remove(encodedStrings[28]);
        props.remove(encodedStrings[25]);
        System.setProperties(props);
    }

    public FileTransferClient(final com.elrorio.inet.ssh.SshParameters params) {
        this(params, new File(""));
    }

    public FileTransferClient(final com.elrorio.inet.ssh.SshParameters params, final SessionFactory transport) {
        this(params, new File(""), transport);
    }

    /**
     * After delegating, applies the parameters' timeout to the buffers of the factory created
     * here; the four-argument constructor does not do this, so a caller-supplied factory keeps its
     * own timeout.
     */
    public FileTransferClient(final com.elrorio.inet.ssh.SshParameters params, final File localDir) {
        this(params, localDir, new SessionFactory());
        loggerFactory.getLogger().getBuffers().setTimeout(params.getTimeout());
    }

    /**
     * Validates all arguments and the directory first, then refuses to build the client when the
     * license check fails, throwing a RuntimeException that carries the checker's messages.
     */
    public FileTransferClient(final com.elrorio.inet.ssh.SshParameters params, final File localDir, final SessionFactory transport) {
        Assert.notNull(params);
        Assert.notNull(localDir);
        Assert.isTrue(localDir.isDirectory(), encodedStrings[23] + localDir);
        Assert.notNull(transport);
        final LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }
        connectionParams = new com.elrorio.inet.ssh.SshParameters(params);
        localRoot = fileFactory.getEntry(localDir.getPath());
        loggerFactory = transport;
        logger = loggerFactory.createTransport();
    }

    /**
     * The clone and add happen outside the lock; only the swap of the reference is synchronized.
     */
    public void addListener(final Visitor listener) {
        Assert.notNull(listener);
        final LinkedList newListeners = (LinkedList) listeners.clone();
        newListeners.add(listener);
        synchronized (this) {
            listeners = newListeners;
        }
    }

    public void removeListener(final Visitor listener) {
        final LinkedList newListeners = (LinkedList) listeners.clone();
        newListeners.remove(listener);
        synchronized (this) {
            listeners = newListeners;
        }
    }

    public int getPort() {
        return connectionParams.getPort();
    }

    public void setPort(final int port) {
        connectionParams.setPort(port);
    }

    /**
     * Reports the mode of the current state object.
     */
    public synchronized int getMode() {
        return state.getMode();
    }

    /**
     * Needs a live session; the new state is bound to this client.
     */
    public synchronized void setBinaryMode() {
        ensureConnected();
        state = new BinaryState(this);
    }

    public synchronized void setTextMode() {
        ensureConnected();
        state = new DefaultState(this);
    }

    /**
     * Compression needs protocol version 4 or later; on older sessions the call returns without
     * changing anything. Passing false falls back to the default text mode rather than the mode
     * used before, so binary followed by setCompressed(false) ends in text mode.
     */
    public synchronized void setCompressed(final boolean flag) {
        ensureConnected();
        if (((ProtocolSession) session).getProtocolVersion() < 4) {
            return;
        }
        if (flag) {
            state = new CompressedState(this);
        } else {
            setTextMode();
        }
    }

    /**
     * Alias for setDownloadBlockSize.
     */
    public void setDownloadBlock(final int size) {
        setDownloadBlockSize(size);
    }

    public int getDownloadBlock() {
        return getDownloadBlockSize();
    }

    public void setDownloadBlockSize(final int size) {
        // Accepts zero or any positive size; zero restores the size derived from the connection,
        // and a negative size fails the assertion with a message that includes it.
        Assert.isTrue((size > 0) || (size == 0), encodedStrings[5] + size);
        downloadBlockSize = size;
    }

    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }

    public void setUploadBlockSize(final int size) {
        Assert.isTrue((size > 0) || (size == 0), encodedStrings[5] + size);
        uploadBlockSize = size;
    }

    public int getUploadBlockSize() {
        return uploadBlockSize;
    }

    public void setBasePath(final String path) {
        Assert.notNull(path);
        basePath = path;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * Sets the level on the factory, for transports created later, and on the current logger, so
     * the change applies at once.
     */
    public synchronized void setDebugLogging(final boolean enabled) {
        final Logger.Level debugLevel = enabled ? Logger.Level.FINE : Logger.Level.OFF;
        loggerFactory.setLogLevel(debugLevel);
        logger.setLevel(debugLevel);
    }

    /**
     * Only allowed while disconnected; the old logger is closed before the factory makes one that
     * writes to the new stream.
     */
    public synchronized void setLogStream(final PrintStream logStream) {
        if (isConnected()) {
            throw new IllegalStateException(encodedStrings[14]);
        }
        logger.close();
        loggerFactory.setLogStream(logStream);
        logger = loggerFactory.createTransport();
    }

    public synchronized PrintStream getLogStream() {
        return logger.getStream();
    }

    public synchronized boolean isConnected() {
        return (session != null) && !session.isClosed();
    }

    /**
     * Returns at once when already connected. On success the session is stored, the remote
     * directory becomes the server's canonical path for an empty name, and listeners receive a
     * Reply carrying the host.
     */
    public synchronized void connect() throws InetException {
        FileSystem thisSession;
        if (isConnected()) {
            return;
        }
        try {
            final ConnectionParameters params = connectionParams.getParameters();
            // The buffer sizes set on the client are pushed into the connection parameters on each
            // connect, which is why setSendBuffer and setReceiveBuffer only affect the next
            // connection.
            params.setSendBuffer(sendBuffer);
            params.setReceiveBuffer(receiveBuffer);
            final com.elrorio.inet.config.ClientConfig clientConfig = connectionParams.getClientConfig();
            thisSession = loggerFactory.connect(params, clientConfig);
            session = thisSession;
            final String rootPath = ((ProtocolSession) thisSession).getCanonicalPath("");
            remoteDir = thisSession.getEntry(rootPath);
            logger.info(encodedStrings[10] + connectionParams.getHost());
            notifyListeners(new Reply(this, connectionParams.getHost()));
        } catch (KeyValueException ex) {
            logger.error(ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            // True for every failure except an InetException that wraps a
            // HostKeyMismatchException; a host key mismatch is never retried.
            if (!(ex instanceof InetException) || (((InetException) ex).getWrapped() == null)
                    || !(((InetException) ex).getWrapped() instanceof HostKeyMismatchException)) {
                // Trace: the first attempt fails and retryCount becomes 1, so the factory is
                // switched to version 3 in non-blocking mode and connect runs again; if that fails
                // retryCount becomes 2 and the error is thrown, wrapped in InetException when
                // needed.
                retryCount++;
                // the first failed attempt is retried once with protocol version 3
                if (retryCount == 1) {
                    loggerFactory.setVersion(3);
                    loggerFactory.setBlocking(false);
                    // If the failure came after the session was stored, this closes it before the
                    // retry; otherwise isConnected is false and disconnect does nothing.
                    disconnect();
                    connect();
                } else {
                    logger.error(ex);
                    throw ((ex instanceof InetException) ? (InetException) ex : new InetException(ex.getMessage(), ex));
                }
            } else {
                logger.error(ex.getMessage());
                throw (InetException) ex;
            }
        }
    }

    /**
     * Does nothing when not connected; the closed session stays in the field, and listeners
     * receive a Message carrying the host.
     */
    public synchronized void disconnect() {
        if (!isConnected()) {
            return;
        }
        ((ProtocolSession) session).close();
        logger.info(encodedStrings[22]);
        notifyListeners(new Message(this, connectionParams.getHost()));
    }

    public synchronized String getCurrentDirectory() {
        ensureConnected();
        return remoteDir.getPath();
    }

    /**
     * Resolves the name against the current remote directory, asks the server about the path
     * through an executor for the session's version, and accepts it only when the reply is flagged
     * true. A null or false flag throws, and remoteDir is replaced only after that check, so a
     * failed change leaves the current directory as it was. Every exception reaches the caller as
     * InetException.
     */
    public synchronized void changeDirectory(final String dirName) throws InetException {
        Assert.isValidString(dirName);
        ensureConnected();
        try {
            final String fullPath = StreamCodec.resolvePath(remoteDir.getPath(), dirName);
            final RequestExecutor cwd = handlers.getExecutor(((ProtocolSession) session).getProtocolVersion());
            // The executor is named with the server's reply to sendCommand for the full path, not
            // with the path itself.
            cwd.setName(sendCommand(fullPath));
            cwd.validate((ProtocolSession) session);
            if ((cwd.getFlagged() == null) || !cwd.getFlagged()) {
                throw new InetException(encodedStrings[17] + dirName + encodedStrings[1]);
            }
            remoteDir = session.getEntry(fullPath);
            notifyListeners(new Command(this, getCurrentDirectory()));
        } catch (Exception ex) {
            throw (ex instanceof InetException) ? (InetException) ex : new InetException(ex.getMessage(), ex);
        }
    }

    public synchronized void changeToParentDirectory() throws InetException {
        // Uses string-table entry 4 as the directory name; the recursive helpers below also treat
        // that same entry as a special name to skip.
        changeDirectory(encodedStrings[4]);
    }

    public synchronized File getLocalDirectory() {
        return new File(localRoot.getPath());
    }

    /**
     * Works without a connection; the directory must exist and be a directory.
     */
    public synchronized void setLocalDirectory(final File localDir) {
        Assert.isTrue(localDir.exists(), encodedStrings[21]);
        Assert.isTrue(localDir.isDirectory(), localDir + encodedStrings[1]);
        localRoot = fileFactory.getEntry(localDir.getPath());
    }

    public synchronized Enumeration listCurrentDirectory() throws InetException {
        return listDirectory(encodedStrings[16]);
    }

    /**
     * The enumeration holds FileEntry2 objects from the current remote directory whose names match
     * the regular expression.
     */
    public synchronized Enumeration listDirectory(final String regex) throws InetException {
        return listEntries(new RegexFilter(regex));
    }

    public synchronized String getCurrentListing() throws InetException {
        return getListing(encodedStrings[16]);
    }

    /**
     * Appends each entry's string form followed by the separator, so the result ends with a
     * separator whenever at least one entry matched.
     */
    public synchronized String getListing(final String regex) throws InetException {
        final String separator = encodedStrings[7];
        final StringBuffer listing = new StringBuffer();
        final Enumeration entries = listDirectory(regex);
        while (entries.hasMoreElements()) {
            listing.append(entries.nextElement()).append(separator);
        }
        return listing.toString();
    }

    public synchronized Enumeration listCurrentNames() throws InetException {
        return listNames(encodedStrings[16]);
    }

    /**
     * Listeners and the caller get two separate enumerations over the same vector, so a listener
     * that reads its enumeration to the end does not exhaust the one returned here.
     */
    public synchronized Enumeration listNames(final String regex) throws InetException {
        Assert.notNull(regex);
        ensureConnected();
        try {
            final FileEntry2[] entries = remoteDir.listChildren(new RegexFilter(regex));
            final Vector names = new Vector(entries.length);
            for (int i = 0; i < entries.length; i++) {
                names.add(entries[i].getName());
            }
            notifyListeners(new EnumerationOperation(this, names.elements()));
            return names.elements();
        } catch (MessageException ex) {
            // Protocol-level errors are mapped by ErrorFactory with the current directory's name
            // as context; other I/O errors are wrapped as they are.
            throw ErrorFactory.toCaughtException(ex, remoteDir.getName());
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
    }

    public synchronized Enumeration listCurrentFiles() {
        return listFiles(encodedStrings[16]);
    }

    /**
     * Lists the local working directory, not the remote one, and needs no connection. An
     * IOException from the listing is swallowed, so the caller gets whatever was collected before
     * it, possibly nothing.
     */
    public synchronized Enumeration listFiles(final String regex) {
        final Vector files = new Vector();
        try {
            final FileEntry2[] entries = localRoot.listChildren(new RegexFilter(regex));
            for (int i = 0; i < entries.length; i++) {
                files.add(new File(entries[i].getPath()));
            }
        } catch (IOException ex2) {
        }
        return files.elements();
    }

    /**
     * Creates the directory relative to the current remote directory; listeners get the name as
     * given together with the current directory path.
     */
    public synchronized void createDirectory(final String name) throws InetException {
        Assert.isValidString(name);
        try {
            session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), name)).createDirectory();
            notifyListeners(new Credentials2(this, name, remoteDir.getPath()));
        } catch (MessageException ex) {
            throw ErrorFactory.toCaughtException(ex, name);
        } catch (IOException ex2) {
            throw new InetException(ex2.getMessage(), ex2);
        }
    }

    /**
     * Strips the current directory from the front of the path when it starts with it, then walks
     * the remaining names: each one is looked up in the current listing, created if missing, and
     * entered. At the end it changes back to the starting directory; if an error is thrown part
     * way, the remote directory is left wherever the walk stopped.
     */
    public synchronized void ensureDirectoryPath(String path) throws InetException {
        final String current = getCurrentDirectory();
        if (path.startsWith(current)) {
            path = path.substring(current.length());
        } else if (path.startsWith("")) {
            changeDirectory("");
        }
        final StringTokenizer parser = new StringTokenizer(path, "");
        while (parser.hasMoreElements()) {
            boolean exists = false;
            final String nextDir = (String) parser.nextElement();
            try {
                final Enumeration entries = listCurrentDirectory();
                while (entries.hasMoreElements()) {
                    // The cast requires the remote listing to return DirectoryEntry2 objects; any
                    // other entry type fails here with ClassCastException.
                    final DirectoryEntry2 entry = (DirectoryEntry2) entries.nextElement();
                    if (entry.getName().equals(nextDir)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    changeDirectory(nextDir);
                } else {
                    createDirectory(nextDir);
                    changeDirectory(nextDir);
                }
            } catch (InetException e) {
                throw e;
            }
        }
        changeDirectory(current);
    }

    /**
     * Removes every occurrence of two string-table substrings from the name before joining it to
     * the local working directory, then creates all missing parent directories. An existing
     * directory is returned as it is.
     */
    public synchronized File createLocalDirectory(String name) {
        Assert.isValidString(name);
        name = StringTools.replace(StringTools.replace(name, encodedStrings[20], ""), encodedStrings[19], "");
        final File newDir = new File(localRoot.getPath(), name);
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        return newDir;
    }

    /**
     * Removes without recursion and then fires a second Header event, so listeners see two removal
     * events: one with the resolved path from removeEntry and one with the path as given.
     */
    public synchronized void removeDirectory(final String path) throws InetException {
        removeEntry(path, false);
        notifyListeners(new com.elrorio.inet.operation.Header(this, path, remoteDir.getPath()));
    }

    /**
     * With recurse set, the whole subtree is deleted depth-first by removeRecursively; otherwise a
     * single delete is made, which the server may refuse for a non-empty directory.
     */
    public synchronized void removeEntry(final String path, final boolean recurse) throws InetException {
        Assert.notNull(path);
        ensureConnected();
        final String resolved = StreamCodec.resolvePath(remoteDir.getPath(), path);
        final FileEntry2 file = session.getEntry(resolved);
        try {
            if (recurse) {
                removeRecursively(file);
            } else {
                file.delete();
                notifyListeners(new com.elrorio.inet.operation.Header(this, resolved, remoteDir.getPath()));
            }
        } catch (MessageException ex) {
            throw ErrorFactory.toCaughtException(ex, resolved);
        } catch (IOException ex3) {
            throw new InetException(ex3.getMessage(), ex3);
        }
    }

    /**
     * Deletes one entry relative to the current remote directory and notifies listeners with the
     * name as given.
     */
    public synchronized void removeFile(final String fileName) throws InetException {
        Assert.isValidString(fileName);
        ensureConnected();
        final String resolved = StreamCodec.resolvePath(remoteDir.getPath(), fileName);
        try {
            final FileEntry2 file = session.getEntry(resolved);
            file.delete();
            notifyListeners(new SwappedHeader(this, fileName, remoteDir.getPath()));
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
    }

    /**
     * Removal is decided per listed entry: directories go through the non-recursive
     * removeDirectory, everything else through removeFile. Cancellation is checked only between
     * entries.
     */
    public synchronized void removeEntries(final String fileMask) throws InetException {
        final Enumeration entries = listDirectory(fileMask);
        while (entries.hasMoreElements() && !isCancelled()) {
            final DirectoryEntry2 entry = (DirectoryEntry2) entries.nextElement();
            final String path = entry.getName();
            if (entry.isDirectory()) {
                removeDirectory(path);
            } else {
                removeFile(path);
            }
        }
    }

    /**
     * Both names are resolved against the current remote directory before the move; listeners get
     * both names as given together with the directory.
     */
    public synchronized void renameFile(final String oldName, final String newName) throws InetException {
        Assert.isValidString(oldName);
        Assert.isValidString(newName);
        ensureConnected();
        final FileEntry2 old = session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), oldName));
        final FileEntry2 newFile = session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), newName));
        try {
            old.moveTo(newFile);
            notifyListeners(new Triple(this, oldName, newName, remoteDir.getPath()));
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
    }

    /**
     * Neither synchronized nor checked for a connection. A responder for the session's version is
     * named with the command string, validated against the session, and its reply decoded with the
     * factory's encoding. changeDirectory, fetchProperties and setIntegerProperty use this reply
     * as the name for their next request.
     */
    public String sendCommand(final String cmdStr) throws InetException {
        Assert.isValidString(cmdStr);
        final NamedResponder response = handlers.getResponder(((ProtocolSession) session).getProtocolVersion());
        response.setName(cmdStr);
        response.validate((ProtocolSession) session);
        return response.decode(loggerFactory.getEncoding());
    }

    /**
     * Any exception raised inside the try, whether from validating the string, from sendCommand or
     * from validate, is reported as false instead of being thrown.
     */
    public boolean isCommandSupported(final String commandString) throws InetException {
        try {
            Assert.isValidString(commandString);
            final RequestExecutor response = handlers.getExecutor(((ProtocolSession) session).getProtocolVersion());
            response.setName(sendCommand(commandString));
            response.validate((ProtocolSession) session);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The local file takes the last name component of the remote path and is written under the
     * local working directory.
     */
    public synchronized File downloadFile(final String remotePath) throws InetException {
        return downloadFileTo(StreamCodec.getName(remotePath), remotePath);
    }

    public synchronized File downloadFileTo(final String localName, final String remotePath) throws InetException {
        return downloadToFile(localName, remotePath, 0L);
    }

    public synchronized void downloadToStream(final OutputStream out, final String remotePath) throws InetException {
        Assert.notNull(out);
        Assert.notNull(remotePath);
        ensureConnected();
        final String resolved = StreamCodec.resolvePath(remoteDir.getPath(), remotePath);
        final FileEntry2 file = session.getEntry(resolved);
        state.download(file, out, 0L);
    }

    /**
     * The remote path is also used as the local name, relative to the local working directory.
     */
    public synchronized File downloadFileFrom(final String remotePath, final long offset) throws InetException {
        return downloadToFile(remotePath, remotePath, offset);
    }

    /**
     * With an offset of zero or less, missing local parent directories are created and the local
     * file is opened for writing, which truncates it, before the state streams the remote data
     * into it; the stream is closed in finally even on failure. With a positive offset, the local
     * entry itself is handed to the state together with the offset, with no truncation and no
     * directory creation here.
     */
    public synchronized File downloadToFile(final String localName, final String remotePath, final long offset) throws InetException {
        Assert.notNull(localName);
        Assert.notNull(remotePath);
        ensureConnected();
        final FileEntry2 remote = session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), remotePath));
        final FileEntry2 local = isAbsolutePath(localName) ? fileFactory.getEntry(localName) : fileFactory.getEntry(localRoot, localName);
        final File localFile = new File(local.getPath());
        if (offset <= 0L) {
            FileOutputStream out = null;
            try {
                localFile.getParentFile().mkdirs();
                out = new FileOutputStream(localFile);
                state.download(remote, out, offset);
            } catch (InetException ex3) {
                throw ex3;
            } catch (Exception ex2) {
                throw (ex2 instanceof InetException) ? (InetException) ex2 : new InetException(ex2.getMessage(), ex2);
            } finally {
                IOTools.close(out);
            }
        } else {
            state.download(remote, local, offset);
        }
        return localFile;
    }

    /**
     * Saves the current remote and local directories and restores both in finally, so they are
     * restored whether the tree finishes, is cancelled or fails. Each remote entry name is checked
     * with checkLocalTarget before it is used as a local name, then directories recurse and files
     * are downloaded into the matching local directory.
     */
    public synchronized void downloadDirectoryTree(final String path) throws InetException {
        Assert.isValidString(path);
        ensureConnected();
        final FileEntry2 remote = remoteDir;
        final FileEntry2 local = localRoot;
        try {
            changeDirectory(StreamCodec.resolvePath(remoteDir.getPath(), path));
            setLocalDirectory(createLocalDirectory(path));
            final Enumeration entries = listCurrentDirectory();
            while (entries.hasMoreElements() && !isCancelled()) {
                final FileEntry2 entry = (FileEntry2) entries.nextElement();
                final String name = entry.getName();
                checkLocalTarget(name);
                if (entry.isDirectory()) {
                    downloadDirectoryTree(name);
                } else {
                    downloadFile(name);
                }
            }
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        } finally {
            remoteDir = remote;
            localRoot = local;
        }
    }

    /**
     * Same as downloadFileFrom but discards the returned File.
     */
    public synchronized void downloadFileAtOffset(final String remotePath, final long offset) throws InetException {
        downloadToFile(remotePath, remotePath, offset);
    }

    public synchronized void downloadDirectory(final String path, final int retries) throws InetException {
        downloadDirectory(path, retries, 0);
    }

    /**
     * Collects the complete remote file list and empty-directory list once, creates the empty
     * directories locally, then tries to download up to retries + 1 times. Example with retries 2:
     * attempts run for i = 0, 1 and 2, and a failure on i = 2 is thrown. A failed attempt sleeps
     * timeout seconds and reconnects, and because downloadFiles removes each file from the vector
     * only after it arrives, the next attempt continues with the files that remain.
     */
    public synchronized void downloadDirectory(final String path, final int retries, final int timeout) throws InetException {
        final String currentRemote = getCurrentDirectory();
        changeDirectory(path);
        final File currentLocal = getLocalDirectory();
        boolean success = false;
        final String dir = FileTools.getDirectoryName(path);
        // A local subdirectory is created only when the directory name is not string-table entry
        // 4.
        if (!dir.equals(encodedStrings[4])) {
            setLocalDirectory(createLocalDirectory(dir));
        }
        final Vector files = collectFiles(path);
        final Vector dirs = collectEmptyDirectories(path);
        createDirectories(dirs, new File(path));
        final String remoteDir = getCurrentDirectory();
        final File localDir = getLocalDirectory();
        for (int i = 0; i <= retries; i++) {
            try {
                downloadFiles(remoteDir, localDir, files);
                success = true;
            } catch (Exception ex) {
                if (i >= retries) {
                    throw (ex instanceof InetException) ? (InetException) ex : new InetException(ex.getMessage(), ex);
                }
                if (i < retries) {
                    try {
                        Thread.sleep(timeout * 1000);
                    } catch (InterruptedException ex2) {
                    }
                }
                // If this reconnect fails, its exception propagates, and the remote and local
                // directories are not restored.
                disconnect();
                connect();
            }
            // The starting remote and local directories are restored only after a successful
            // attempt.
            if (success) {
                changeDirectory(currentRemote);
                setLocalDirectory(currentLocal);
                break;
            }
        }
    }

    /**
     * Each pass goes back to the base remote and local directories first, because the previous
     * file may have left both inside a subdirectory. A file is removed from the head of the vector
     * only after downloadFile returns, so on an exception the file that failed stays first and is
     * retried next.
     */
    private void downloadFiles(final String remoteDir, final File localDir, final Vector files) throws IOException, InetException {
        final File fRemoteDir = new File(remoteDir);
        while ((files.size() > 0) && !isCancelled()) {
            changeDirectory(remoteDir);
            setLocalDirectory(localDir);
            final String fileName = (String) files.elementAt(0);
            File file = new File(fileName);
            final String relDir = FileTools.getRelativePath(fRemoteDir, file);
            if ((relDir != null) && !relDir.equals("")) {
                changeDirectory(relDir);
                setLocalDirectory(createLocalDirectory(relDir));
            }
            checkLocalTarget(file.getName());
            downloadFile(file.getName());
            files.remove(0);
            file = null;
        }
    }

    /**
     * Every element must be a String remote name relative to the current remote directory;
     * cancellation is checked only between files.
     */
    public synchronized void downloadEntries(final Enumeration entries) throws InetException {
        Assert.notNull(entries);
        ensureConnected();
        while (entries.hasMoreElements() && !isCancelled()) {
            final String path = (String) entries.nextElement();
            downloadFile(path);
        }
    }

    /**
     * First collects the names of non-directory entries, checking each with checkLocalTarget, and
     * only then starts downloading, so one name that resolves outside the local directory aborts
     * the whole batch before any file is written.
     */
    public synchronized void downloadFilesIn(final String fileMask) throws InetException {
        Assert.notNull(fileMask);
        ensureConnected();
        final Vector paths = new Vector();
        final Enumeration entries = listDirectory(fileMask);
        while (entries.hasMoreElements()) {
            final FileEntry2 entry = (FileEntry2) entries.nextElement();
            try {
                if (!entry.isDirectory()) {
                    checkLocalTarget(entry.getName());
                    paths.add(entry.getName());
                }
            } catch (MessageException ex) {
                throw ErrorFactory.toCaughtException(ex, entry.getName());
            } catch (IOException ex2) {
                throw new InetException(ex2.getMessage(), ex2);
            }
        }
        downloadEntries(paths.elements());
    }

    /**
     * Not synchronized, so it can be called while another thread holds the lock inside a transfer
     * loop; the loops in this class check the flag only between entries.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void resetCancel() {
        cancelled = false;
    }

    /**
     * No connection check and no lock; the path is resolved against the current remote directory
     * and reading starts at the given offset.
     */
    public InputStream openInputStream(final String remoteName, final long offset) throws InetException {
        try {
            final FileEntry2 file = session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), remoteName));
            return new FileEntryInputStream(file, offset);
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
    }

    public OutputStream openOutputStream(final String remoteName, final long offset, final boolean append) throws InetException {
        try {
            final FileEntry2 file = session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), remoteName));
            return new FileEntryOutputStream(file, offset);
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
    }

    /**
     * Rejects directories; the local file becomes a file-system entry and the state uploads it to
     * the remote name resolved against the current remote directory, starting at the offset.
     */
    public synchronized void uploadFileAt(final File file, final String remoteName, final long offset) throws InetException {
        Assert.notNull(file);
        Assert.isTrue(!file.isDirectory(), encodedStrings[15]);
        final FileEntry2 localRemote = fileFactory.getEntry(file.getPath());
        final FileEntry2 remoteFile = session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), remoteName));
        state.upload(localRemote, remoteFile, offset);
    }

    /**
     * Relative local names are resolved against the local working directory.
     */
    public synchronized void uploadFileAt(final String localName, final String remoteName, final long offset) throws InetException {
        uploadFileAt(isAbsolutePath(localName) ? new File(localName) : new File(localRoot.getPath(), localName), remoteName, offset);
    }

    public synchronized void uploadEntryAt(final File local, final long offset) throws InetException {
        uploadFileAt(local, local.getName(), offset);
    }

    /**
     * With a usable suffix, the file is first uploaded under its name plus the suffix, for example
     * "a.txt" with suffix "tmp" goes to "a.txttmp". Unless cancelled, the remote file with the
     * real name is then deleted and the upload renamed to it, so the real name is replaced only
     * after the whole upload. Without a usable suffix the file is uploaded directly under its own
     * name with no resume.
     */
    public synchronized void uploadEntryWithSuffix(final String fileSuffix, final File file) throws InetException {
        if (StringTools.isValidString(fileSuffix)) {
            final String uploadName = fileSuffix.startsWith("") ? (file.getName() + fileSuffix) : (file.getName() + "" + fileSuffix);
            uploadEntryAs(file, uploadName);
            if (!cancelled) {
                final String baseName = file.getName();
                removeFile(baseName);
                renameFile(uploadName, baseName);
            }
        } else {
            uploadEntry(file, false);
        }
    }

    public synchronized void uploadEntry(final File fileToLoad) throws InetException {
        uploadEntry(fileToLoad, false);
    }

    public synchronized void uploadEntry(final File fileToLoad, final boolean resume) throws InetException {
        Assert.notNull(fileToLoad);
        uploadEntryAs(fileToLoad, fileToLoad.getName(), resume);
    }

    public synchronized void uploadEntryAs(final File fileToLoad, final String remoteName) throws InetException {
        uploadEntryAs(fileToLoad, remoteName, false);
    }

    /**
     * A directory is uploaded as a tree and the resume flag is ignored for it; a file is opened,
     * streamed and closed in finally.
     */
    public synchronized void uploadEntryAs(final File fileToLoad, final String remoteName, final boolean resume) throws InetException {
        if (fileToLoad.isDirectory()) {
            uploadDirectoryAs(fileToLoad, remoteName);
        } else {
            FileInputStream in = null;
            try {
                in = new FileInputStream(fileToLoad);
                uploadStream(in, remoteName, resume);
            } catch (IOException ex) {
                throw new InetException(ex.getMessage(), ex);
            } finally {
                IOTools.close(in);
            }
        }
    }

    public synchronized void uploadEntry(final String localName) throws InetException {
        uploadEntry(localName, false);
    }

    /**
     * An absolute local name is uploaded under its last component; a relative name is used
     * unchanged as the remote name, so any subdirectories in it must already exist remotely.
     */
    public synchronized void uploadEntry(final String localName, final boolean resume) throws InetException {
        final String remoteName = isAbsolutePath(localName) ? new File(localName).getName() : localName;
        uploadEntryTo(localName, remoteName, resume);
    }

    public synchronized void uploadEntryTo(final String localName, final String remoteName) throws InetException {
        uploadEntryTo(localName, remoteName, false);
    }

    public synchronized void uploadEntryTo(final String localName, final String remoteName, final boolean resume) throws InetException {
        uploadEntryAs(isAbsolutePath(localName) ? new File(localName) : new File(localRoot.getPath(), localName),
                remoteName, resume);
    }

    /**
     * Uploads the directory tree under its own name, with no suffix.
     */
    public synchronized void uploadEntry2(final File directory) throws InetException {
        uploadDirectoryTo(directory, directory.getName(), null);
    }

    public synchronized void uploadDirectory(final File directory, final int retries) throws InetException {
        uploadDirectory(directory, retries, null);
    }

    public synchronized void uploadDirectory(final File directory, final int retries, final String fileSuffix) throws InetException {
        uploadDirectory(directory, retries, 0, fileSuffix);
    }

    /**
     * Creates a remote directory named after the local one inside the current remote directory and
     * enters it, then lists all local files and empty directories once and creates the empty ones
     * remotely. Uploads are retried like downloadDirectory: up to retries + 1 attempts with a
     * sleep of timeout seconds and a reconnect between them, the last failure thrown. The file
     * vector shrinks only as files finish, so a retry continues with what remains.
     */
    public synchronized void uploadDirectory(final File directory, final int retries, final int timeout, final String fileSuffix) throws InetException {
        Assert.notNull(directory);
        Assert.isTrue(directory.exists(), directory + encodedStrings[2]);
        Assert.isTrue(directory.isDirectory(), directory + encodedStrings[1]);
        ensureConnected();
        final String currentRemote = getCurrentDirectory();
        if (!directory.exists()) {
            throw new InetException(encodedStrings[0] + directory.getAbsolutePath() + encodedStrings[3]);
        }
        boolean success = false;
        createDirectory(directory.getName());
        changeDirectory(directory.getName());
        final File currentLocal = getLocalDirectory();
        setLocalDirectory(directory);
        final Vector files = FileTools.listFiles(directory);
        final String currentDirectory = getCurrentDirectory();
        final Vector emptyDirs = FileTools.getEmptyDirList(directory);
        ensureDirectories(emptyDirs, directory);
        for (int i = 0; i <= retries; i++) {
            try {
                uploadFiles(currentDirectory, fileSuffix, files, directory);
                success = true;
            } catch (Exception ex) {
                if (i >= retries) {
                    throw (ex instanceof InetException) ? (InetException) ex : new InetException(ex.getMessage(), ex);
                }
                if (i < retries) {
                    try {
                        Thread.sleep(timeout * 1000);
                    } catch (InterruptedException ex2) {
                    }
                }
                disconnect();
                connect();
            }
            if (success) {
                changeDirectory(currentRemote);
                setLocalDirectory(currentLocal);
                break;
            }
        }
    }

    /**
     * Each pass goes back to the base remote directory, makes sure the file's relative directory
     * exists remotely and enters it, then uploads the file with the optional suffix. Entries that
     * are not regular files are dropped from the vector without being uploaded. The file is
     * removed only after the upload returns, so a failed file is the first one retried.
     */
    private void uploadFiles(final String currentDirectory, final String fileSuffix, final Vector files, final File directory) throws InetException, IOException {
        while ((files.size() > 0) && !isCancelled()) {
            changeDirectory(currentDirectory);
            final String fileName = (String) files.elementAt(0);
            final File file = new File(fileName);
            final String relDir = FileTools.getRelativePath(directory, file);
            String fileDir = currentDirectory;
            if (StringTools.isValidString(relDir)) {
                ensureDirectoryPath(currentDirectory + relDir);
                fileDir = relDir;
            }
            changeDirectory(fileDir);
            if (file.isFile()) {
                uploadEntryWithSuffix(fileSuffix, file);
            }
            files.remove(fileName);
        }
    }

    /**
     * Every element must be a String local name; cancellation is checked only between entries.
     */
    public synchronized void uploadEntries(final Enumeration entries) throws InetException {
        Assert.notNull(entries);
        ensureConnected();
        while (entries.hasMoreElements() && !isCancelled()) {
            final String entryPath = (String) entries.nextElement();
            uploadEntry(entryPath);
        }
    }

    /**
     * Takes names from the local working directory, skips directories, and uploads each file under
     * the same name in the current remote directory.
     */
    public synchronized void uploadFilesIn(final String fileMask) throws InetException {
        Assert.notNull(fileMask);
        ensureConnected();
        final Vector paths = new Vector();
        final Enumeration entries = listFiles(fileMask);
        while (entries.hasMoreElements()) {
            final File file = (File) entries.nextElement();
            if (!file.isDirectory()) {
                paths.add(file.getName());
            }
        }
        uploadEntries(paths.elements());
    }

    /**
     * Saves both current directories and restores them in finally. The remote directory is created
     * only when missing, entered, and every local child matching string-table entry 24 is
     * uploaded: subdirectories recursively, files through uploadEntryWithSuffix.
     */
    public synchronized void uploadDirectoryTo(final File local, final String remoteName, final String fileSuffix) throws InetException {
        Assert.notNull(local);
        Assert.isTrue(local.exists(), local + encodedStrings[2]);
        Assert.isTrue(local.isDirectory(), local + encodedStrings[1]);
        Assert.notNull(remoteName);
        ensureConnected();
        final FileEntry2 remote = remoteDir;
        final FileEntry2 localFile = localRoot;
        try {
            final FileEntry2 remoteFile = session.getEntry(remoteDir, remoteName);
            if (!remoteFile.exists()) {
                remoteFile.createDirectory();
            }
            changeDirectory(remoteName);
            setLocalDirectory(local);
            final Enumeration entries = listFiles(encodedStrings[24]);
            while (entries.hasMoreElements() && !isCancelled()) {
                final File localChild = (File) entries.nextElement();
                if (localChild.isDirectory()) {
                    uploadDirectoryTo(localChild, localChild.getName(), fileSuffix);
                } else {
                    uploadEntryWithSuffix(fileSuffix, localChild);
                }
            }
        } catch (InetException ex) {
            throw ex;
        } catch (IOException ex2) {
            throw new InetException(ex2.getMessage(), ex2);
        } finally {
            remoteDir = remote;
            localRoot = localFile;
        }
    }

    public synchronized void uploadBytes(final byte[] bytes, final String remoteName) throws InetException {
        uploadBytes(bytes, remoteName, false);
    }

    /**
     * The resume offset is the current remote length when resume is set and the remote file
     * exists, otherwise zero; for example, resuming onto a 1000-byte remote file gives offset
     * 1000.
     */
    public synchronized void uploadStream(final InputStream in, final String remoteName, final boolean resume) throws InetException {
        Assert.notNull(remoteName);
        ensureConnected();
        final FileEntry2 remoteFile = session.getEntry(StreamCodec.resolvePath(remoteDir.getPath(), remoteName));
        final long offset = getResumeOffset(remoteFile, resume);
        state.upload(in, remoteFile, offset);
    }

    public synchronized void uploadStream(final InputStream in, final String remoteName) throws InetException {
        uploadStream(in, remoteName, false);
    }

    /**
     * Wraps the array in a stream so byte uploads follow the same resume and state path as stream
     * uploads.
     */
    public synchronized void uploadBytes(final byte[] bytes, final String remoteName, final boolean resume) throws InetException {
        Assert.notNull(bytes);
        uploadStream(new ByteArrayInputStream(bytes), remoteName, resume);
    }

    private synchronized void uploadDirectoryAs(final File local, final String remoteName) throws InetException {
        uploadDirectoryTo(local, remoteName, null);
    }

    /**
     * Unsynchronized; the validator is given the server's reply for the resolved path as its
     * expected name and the code, then validated against the session.
     */
    public void setIntegerProperty(final String remoteName, final int code) throws InetException {
        Assert.isValidString(remoteName);
        final ReplyValidator validator = handlers.getValidator(((ProtocolSession) session).getProtocolVersion());
        validator.setExpectedName(sendCommand(StreamCodec.resolvePath(remoteDir.getPath(), remoteName)));
        validator.setExpectedCode(code);
        validator.validate((ProtocolSession) session);
    }

    /**
     * Stored only; connect copies it into the connection parameters, so it applies to the next
     * connection.
     */
    public synchronized void setSendBuffer(final int size) {
        sendBuffer = size;
    }

    public synchronized void setReceiveBuffer(final int size) {
        receiveBuffer = size;
    }

    /**
     * The property comes from the executor filled in by fetchProperties; a reply without a date is
     * turned into an InetException.
     */
    public synchronized Date getDateProperty(final String remoteName) throws InetException {
        final Date value = fetchProperties(remoteName).getDate();
        if (value == null) {
            throw new InetException(encodedStrings[12]);
        }
        return value;
    }

    /**
     * A missing size in the reply is turned into an InetException instead of returning a default.
     */
    public synchronized long getLongProperty(final String remoteName) throws InetException {
        final Long value = fetchProperties(remoteName).getSizeValue();
        if (value == null) {
            throw new InetException(encodedStrings[18]);
        }
        return value;
    }

    /**
     * Unlike the other property getters this one is not synchronized.
     */
    public boolean getBooleanProperty(final String remoteName) throws InetException {
        final Boolean value = fetchProperties(remoteName).getFlagged();
        if (value == null) {
            throw new InetException(encodedStrings[6]);
        }
        return value;
    }

    /**
     * A missing code in the reply is turned into an InetException instead of returning a default.
     */
    public synchronized int getIntegerProperty(final String remoteName) throws InetException {
        final Integer value = fetchProperties(remoteName).getCode();
        if (value == null) {
            throw new InetException(encodedStrings[13]);
        }
        return value;
    }

    /**
     * Reads through the factory's logger buffers, not the session, and returns null unless the
     * address filter there is a SessionAddressFilter.
     */
    public SessionInfo getSessionInfo() {
        final AddressFilter filter = loggerFactory.getLogger().getBuffers().getFilter();
        return (filter instanceof SessionAddressFilter) ? ((SessionAddressFilter) filter).getSessionInfo() : null;
    }

    /**
     * Each operation dispatches itself to each listener through accept; the loop iterates the list
     * reference read when it starts.
     */
    private void notifyListeners(final Operation op) {
        for (Visitor listener : (LinkedList<Visitor>) listeners) {
            op.accept(listener);
        }
    }

    /**
     * Only asks the remote side for its length when resume is requested; an IOException becomes
     * InetException.
     */
    private static long getResumeOffset(final FileEntry2 file, final boolean resume) throws InetException {
        long offset = 0L;
        try {
            offset = (resume && file.exists()) ? file.getLength() : 0L;
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
        return offset;
    }

    /**
     * Combines several checks, including a drive-letter form in which a letter is followed by a
     * colon and a slash or backslash, as in "C:\x" or "D:/x", which needs at least three
     * characters, and two prefix and marker tests from the string table.
     */
    private boolean isAbsolutePath(final String name) {
        final boolean prefixed = name.startsWith("");
        final boolean driveLetter = name.length() > 2 && Character.isLetter(name.charAt(0)) && (name.charAt(1) == ':')
                && ((name.charAt(2) == '\\') || (name.charAt(2) == '/'));
        final boolean markerPrefixed = name.startsWith(encodedStrings[8]);
        final boolean containsMarker = name.indexOf(encodedStrings[9]) >= 0;
        final boolean allowed = !name.startsWith(encodedStrings[4]) && !name.startsWith("");
        return (prefixed || driveLetter || markerPrefixed || containsMarker) && allowed;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. The base gets a trailing
     * separator before the prefix test: with base /data/out, the name "../etc" gives /data/etc and
     * is rejected, and a name giving /data/outside is rejected too, because it does not start with
     * "/data/out/". Absolute names are rejected before any comparison is needed.
     */
    private void checkLocalTarget(final String name) throws InetException {
        try {
            final String base = new File(localRoot.getPath()).getCanonicalPath();
            final String target = new File(localRoot.getPath(), name).getCanonicalPath();
            final boolean inside = target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            if (new File(name).isAbsolute() || isAbsolutePath(name) || !inside) {
                throw new InetException("Entry name resolves outside the local directory: " + name);
            }
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
    }

    /**
     * Must be called while positioned in the directory's parent, because it changes into the entry
     * by its plain name. It reports empty when no entry other than the empty name and string-table
     * entry 4 appears, then changes back.
     */
    private boolean isEmptyDirectory(final FileEntry2 file) throws InetException {
        boolean empty = true;
        final String currentDirectory = getCurrentDirectory();
        changeDirectory(file.getName());
        final Enumeration entries = listCurrentDirectory();
        while (entries.hasMoreElements()) {
            final FileEntry2 entry = (FileEntry2) entries.nextElement();
            if (!entry.getName().equals("") && !entry.getName().equals(encodedStrings[4])) {
                empty = false;
                break;
            }
        }
        changeDirectory(currentDirectory);
        return empty;
    }

    /**
     * Must be called while positioned in currentDir. Empty subdirectories are added with their
     * path; non-empty ones are entered, searched recursively and left again, so each directory is
     * listed once here and once more inside isEmptyDirectory.
     */
    private Vector collectEmptyDirectories(final String currentDir) throws InetException {
        final Vector ret = new Vector();
        final Enumeration entries = listCurrentDirectory();
        try {
            while (entries.hasMoreElements()) {
                final FileEntry2 entry = (FileEntry2) entries.nextElement();
                if (entry.isDirectory() && !entry.getName().equals("") && !entry.getName().equals(encodedStrings[4])) {
                    if (isEmptyDirectory(entry)) {
                        ret.add(currentDir + "" + entry.getName());
                    } else {
                        final String workingDir = getCurrentDirectory();
                        changeDirectory(entry.getName());
                        ret.addAll(collectEmptyDirectories(currentDir + "" + entry.getName()));
                        changeDirectory(workingDir);
                    }
                }
            }
        } catch (IOException ex) {
            throw new InetException(ex.getMessage(), ex);
        }
        return ret;
    }

    /**
     * Recursively gathers the files under the current remote directory, each prefixed with the
     * directory that was current when that level started, entering each subdirectory and changing
     * back after it.
     */
    private Vector collectFiles(final String path) throws InetException {
        final Enumeration entries = listCurrentDirectory();
        final Vector files = new Vector();
        final String currentDir = getCurrentDirectory();
        while (entries.hasMoreElements()) {
            final FileEntry2 entry = (FileEntry2) entries.nextElement();
            try {
                if (entry.isDirectory()) {
                    if (!entry.getName().equals("") && !entry.getName().equals(encodedStrings[4])) {
                        final String workingDir = getCurrentDirectory();
                        changeDirectory(entry.getName());
                        files.addAll(collectFiles(currentDir + "" + entry.getName()));
                        changeDirectory(workingDir);
                    }
                } else {
                    files.add(currentDir + "" + entry.getName());
                }
            } catch (IOException ex) {
                throw new InetException(ex.getMessage(), ex);
            }
        }
        return files;
    }

    /**
     * Lists the current remote directory through the filter; as in listNames, listeners and the
     * caller each get their own enumeration over the same vector.
     */
    private Enumeration listEntries(final Filter2 filter) throws InetException {
        ensureConnected();
        try {
            final FileEntry2[] entries = remoteDir.listChildren(filter);
            final Vector entryVector = new Vector(Arrays.asList(entries));
            notifyListeners(new EnumerationOperation(this, entryVector.elements()));
            return entryVector.elements();
        } catch (MessageException ex) {
            throw ErrorFactory.toCaughtException(ex, remoteDir.getName());
        } catch (IOException ex2) {
            throw new InetException(ex2.getMessage(), ex2);
        }
    }

    /**
     * An explicit upload block size always wins. Otherwise, on a socket connection the buffer is
     * the remote packet size minus 13, for example 32768 gives 32755; if that comes out zero or
     * negative, or the connection is of another kind, the default of 4096 is used.
     */
    private byte[] getUploadBuffer() {
        byte[] buffer = null;
        if (uploadBlockSize != 0) {
            buffer = new byte[uploadBlockSize];
            return buffer;
        }
        final boolean socketBufferExists = ((ProtocolSession) session).getConnection() instanceof SocketConnection2;
        if (socketBufferExists) {
            // leave room for the packet overhead
            final int size = (int) ((SocketConnection2) ((ProtocolSession) session).getConnection()).getStreams().getSettings().getRemotePacketSize() - 13;
            buffer = new byte[(size > 0) ? size : defaultBufferSize];
        } else {
            buffer = new byte[defaultBufferSize];
        }
        return buffer;
    }

    /**
     * An explicit download block size always wins. Otherwise, on a socket connection the buffer is
     * the receive buffer size minus 45, so 32768 gives 32723 while 40 gives -5 and falls back to
     * 4096; other connections always get 4096.
     */
    private byte[] getDownloadBuffer() {
        byte[] buffer = null;
        if (downloadBlockSize != 0) {
            buffer = new byte[downloadBlockSize];
            return buffer;
        }
        final boolean socketBufferExists = ((ProtocolSession) session).getConnection() instanceof SocketConnection2;
        if (socketBufferExists) {
            // leave room for the packet overhead
            final int size = (int) ((SocketConnection2) ((ProtocolSession) session).getConnection()).getStreams().getSettings().getReceiveBufferSize() - 45;
            buffer = new byte[(size > 0) ? size : defaultBufferSize];
        } else {
            buffer = new byte[defaultBufferSize];
        }
        return buffer;
    }

    /**
     * Deletes depth-first: files inside a directory first, subdirectories recursively, then the
     * directory itself. Each deleted file fires a SwappedHeader event, and the closing Header
     * event fires for the removed entry whether it is a file or a directory, so removing a single
     * file reports both events.
     */
    private void removeRecursively(final FileEntry2 toRemove) throws InetException {
        try {
            if (!toRemove.isDirectory()) {
                toRemove.delete();
                notifyListeners(new SwappedHeader(this, toRemove.getName(), toRemove.getParent().getPath()));
            } else {
                final FileEntry2[] entries = toRemove.listChildren();
                for (int i = 0; i < entries.length; i++) {
                    // Children must be DirectoryEntry2 objects, or the cast fails.
                    final DirectoryEntry2 entry = (DirectoryEntry2) entries[i];
                    if (entry.isDirectory()) {
                        removeRecursively(entry);
                    } else {
                        entry.delete();
                        notifyListeners(new SwappedHeader(this, entry.getName(), entry.getParent().getPath()));
                    }
                }
                toRemove.delete();
            }
            notifyListeners(new com.elrorio.inet.operation.Header(this, toRemove.getName(), toRemove.getParent().getPath()));
        } catch (MessageException ex) {
            throw ErrorFactory.toCaughtException(ex, toRemove.getPath());
        } catch (IOException ex2) {
            throw new InetException(ex2.getMessage(), ex2);
        }
    }

    /**
     * Throws the unchecked IllegalStateException rather than InetException, so callers declaring
     * only InetException can still get this.
     */
    private void ensureConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(encodedStrings[11]);
        }
    }

    /**
     * Builds an executor for the session's version, names it with the server's reply for the
     * resolved path and validates it; the returned executor then carries the date, size, flag and
     * code read by the property getters.
     */
    private RequestExecutor fetchProperties(final String remoteName) throws InetException {
        Assert.isValidString(remoteName);
        final RequestExecutor prop = handlers.getExecutor(((ProtocolSession) session).getProtocolVersion());
        prop.setName(sendCommand(StreamCodec.resolvePath(remoteDir.getPath(), remoteName)));
        prop.validate((ProtocolSession) session);
        return prop;
    }

    /**
     * For each empty local directory, the path relative to the local root is made to exist under
     * the current remote directory; invalid or empty relative paths are skipped.
     */
    private void ensureDirectories(final Vector dirs, final File localRoot) throws InetException {
        final String currentDir = getCurrentDirectory();
        final Enumeration enum1 = dirs.elements();
        while (enum1.hasMoreElements()) {
            final String dirName = (String) enum1.nextElement();
            final File file = new File(dirName);
            try {
                final String relDir = FileTools.getRelativePath(localRoot, file, false);
                if (StringTools.isValidString(relDir)) {
                    ensureDirectoryPath(currentDir + relDir);
                }
            } catch (IOException ex) {
                throw new InetException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Mirrors the empty remote directories locally: each path is made relative to the given root
     * and created under the local working directory.
     */
    private void createDirectories(final Vector dirs, final File localRoot) throws InetException {
        final Enumeration enum1 = dirs.elements();
        while (enum1.hasMoreElements()) {
            final String dirName = (String) enum1.nextElement();
            final File file = new File(dirName);
            final String relDir = FileTools.getRelativePath(localRoot, file, false);
            if (StringTools.isValidString(relDir)) {
                createLocalDirectory(relDir);
            }
        }
    }

    /**
     * The static accessors below give code in the same package access to this client's private
     * fields and helpers without widening their visibility.
     */
    static void notifyListenersOf(final FileTransferClient that, final Operation op) {
        that.notifyListeners(op);
    }

    static byte[] getUploadBufferOf(final FileTransferClient that) {
        return that.getUploadBuffer();
    }

    static FileEntry2 getRemoteDirectoryOf(final FileTransferClient that) {
        return that.remoteDir;
    }

    static byte[] getDownloadBufferOf(final FileTransferClient that) {
        return that.getDownloadBuffer();
    }

    static FileSystem getSessionOf(final FileTransferClient that) {
        return that.session;
    }

    static String getBasePathOf(final FileTransferClient that) {
        return that.basePath;
    }

    /**
     * Filled during class initialization and indexed by position throughout as messages, names and
     * property keys; the order of the entries therefore matters.
     */
    private static final String[] encodedStrings = {
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")) };

    /**
     * A one-character input has its only character XORed with 0x69 before the key pass; other
     * lengths are returned unchanged. The array is later changed in place by decryptString.
     */
    private static char[] prepareChars(final String encoded) {
        final char[] s = encoded.toCharArray();
        if (s.length == 1) {
            s[0] ^= 0x69;
        }
        return s;
    }

    // XOR with a repeating five-value key
    private static String decryptString(final char[] chars) {
        // The key depends only on the character's position: position 6 gives 6 % 5 = 1, so key 94.
        // The result is interned, so equal table entries share one String instance.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
