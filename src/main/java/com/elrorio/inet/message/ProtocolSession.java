/*
 * Client side of a request/reply file protocol over one Connection. Each operation builds a
 * request message, execute writes it and reads exactly one reply under the session lock, and a
 * check method decides whether the reply type and status code are acceptable. The public
 * constructor registers reply types with the ResponseReader and then runs the version handshake,
 * which must succeed before any other call. A version mismatch closes the session and surfaces as
 * MismatchException, which create rethrows unwrapped. Extensions announced in the handshake are
 * kept in a map, and the encoding field is used for every read and write.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.AbstractRecord;
import com.elrorio.inet.ArchiveFile;
import com.elrorio.inet.Answer;
import com.elrorio.inet.CodeMessage;
import com.elrorio.inet.DataMessage;
import com.elrorio.inet.ExtensionsMessage;
import com.elrorio.inet.FileHandleMessage;
import com.elrorio.inet.FileHandleMessage2;
import com.elrorio.inet.FileHandleMessage3;
import com.elrorio.inet.FileNameMessage;
import com.elrorio.inet.FileWritePacket;
import com.elrorio.inet.HandleMessage;
import com.elrorio.inet.HandleMessage2;
import com.elrorio.inet.IpRuleTableModel;
import com.elrorio.inet.NameListMessage;
import com.elrorio.inet.PathCommand;
import com.elrorio.inet.PathEntry;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.PlainRequest;
import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.OpenDirectoryMessage;
import com.elrorio.inet.RemoveDirectoryMessage;
import com.elrorio.inet.NameEntry;
import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.listing.RemoteFileSystem;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProtocolSession implements RemoteFileSystem {
    /**
     * Signature that create looks up reflectively, so every class passed to create needs a public
     * constructor taking exactly (Connection, SessionFactory).
     */
    private static final Class[] constructorParamTypes;


    static {
        constructorParamTypes = new Class[]{Connection.class, SessionFactory.class};
    }

    /**
     * The new instance is cast to ProtocolSession, so sessionClass must be this class or a
     * subclass. On every failure path the connection is closed before throwing, so the caller
     * never has to close it.
     */
    public static ProtocolSession create(Class sessionClass, Connection connection, SessionFactory factory)
            throws InetException {
        ProtocolSession session;

        try {
            Object[] args = { connection, factory };
            Constructor constructor = sessionClass.getConstructor(constructorParamTypes);
            session = (ProtocolSession) constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            connection.close();
            Throwable cause = e.getTargetException();
            // MismatchException passes through unwrapped so the caller can read the server's
            // version from it and retry; any other constructor failure is wrapped.
            if (cause instanceof MismatchException) {
                throw (MismatchException) cause;
            } else {
                throw new InetException(e.getMessage(), e);
            }
        } catch (Exception e) {
            connection.close();
            // Covers failures outside the constructor, such as a missing constructor, a failed
            // cast or a null sessionClass. For an InetException its inner wrapped cause is kept
            // rather than the exception itself.
            Exception cause = (e instanceof InetException) ? ((InetException) e).getWrapped() : e;
            throw new InetException(e.getMessage(), cause);
        }

        return session;
    }

    public static final int DEFAULT_VERSION = 1;

    protected int protocolVersion = 0;
    protected Connection connection = null;
    protected ResponseReader reader = null;
    protected ResponseWriter writer = null;
    /**
     * Filled from the handshake reply with extension names as keys and byte[] values. It is
     * wrapped as a synchronized map, so lookups do not need the session lock.
     */
    protected Map extensions = Collections.synchronizedMap(new HashMap());
    /**
     * Default encoding for send, receive and getCanonicalPath until setEncoding replaces it.
     * SessionFactory.createSession sets the encoding only after construction, so the handshake
     * always uses this value.
     */
    private String encoding = messages[3];

    public ProtocolSession(Connection connection,
                           SessionFactory factory) throws IOException {
        this(DEFAULT_VERSION, connection, factory);

        // Reply types must be registered before handshake, because its ExtensionsMessage reply
        // (type 2) is read through the same reader. A subclass that uses the protected constructor
        // has to do both steps itself.
        registerDefaultTypes();
        handshake();
    }

    /**
     * Sets up streams and the logger but sends nothing. factory is dereferenced without a check,
     * so it must not be null.
     */
    protected ProtocolSession(int version, Connection connection, SessionFactory factory)
            throws IOException {
        Assert.notNull(connection);

        this.protocolVersion = version;

        this.connection = connection;
        this.reader = new ResponseReader(this.connection.getInputStream());
        this.writer = new ResponseWriter(this.connection.getOutputStream());
        // transport is final and assigned only here, so each session gets its own logger with the
        // factory's level and stream at this moment.
        this.transport = factory.createTransport();
        this.transport.logOpened();
    }

    /**
     * A plain ProtocolSession knows only these six reply classes; registerMessageType can add
     * more.
     */
    protected void registerDefaultTypes() {
        registerMessageType(105, Answer.class);
        registerMessageType(103, DataMessage.class);
        registerMessageType(102, FileHandleMessage3.class);
        registerMessageType(104, NameListMessage.class);
        registerMessageType(101, CodeMessage.class);
        registerMessageType(2, ExtensionsMessage.class);
    }

    public void registerMessageType(int type, Class clazz) {
        reader.register(type, clazz);
    }

    public void unregisterMessageType(int type) {
        reader.unregister(type);
    }

    public boolean hasMessageType(int type) {
        return reader.isRegistered(type);
    }

    /**
     * Sends this session's version and requires an ExtensionsMessage in reply; any other reply
     * closes the session and throws. Extensions are stored only after checkVersion passes.
     */
    protected void handshake() throws InetException {
        VersionMessage message = new VersionMessage(protocolVersion);
        BaseResponse response = execute(message);

        if (!(response instanceof ExtensionsMessage)) {
            close();
            throw new MessageException(messages[0], message, response);
        }

        ExtensionsMessage extMsg = (ExtensionsMessage) response;

        checkVersion(extMsg.getVersion());
        extensions.putAll(extMsg.getExtensions());
    }

    /**
     * Any difference closes the session first. MismatchException carries both numbers, and
     * SessionFactory.connect reads the server's number through getActual to retry.
     */
    protected void checkVersion(int version) throws MismatchException {
        if (protocolVersion == version) return;

        close();
        throw new MismatchException(protocolVersion, version);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!isClosed()) {
            close();
        }

        super.finalize();
    }

    /**
     * Returns at once when the connection is already closed, so repeated calls do nothing.
     * Otherwise it closes the reader, the writer and then the connection, and logs the close once.
     */
    public synchronized void close() {
        if (isClosed()) return;

        reader.close();
        writer.close();
        connection.close();
        transport.logClosed();
    }

    public synchronized boolean isClosed() {
        // Closed state is read from the connection, so a connection closed elsewhere also makes
        // the session count as closed and turns close() into a no-op.
        return connection.isClosed();
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasExtension(String line) {
        return extensions.containsKey(line);
    }

    public byte[] getExtension(String line) {
        // Returns null for a name the server did not announce.
        return (byte[]) (byte[]) extensions.get(line);
    }

    public String getExtensionAsString(String line) {
        // The bytes are decoded with the platform default charset, not with the session encoding.
        byte[] ext = getExtension(line);
        return (ext != null) ? new String(ext) : null;
    }

    public FileEntry2 getEntry(String path) {
        Assert.notNull(path);
        return new DirectoryEntry2(path, this);
    }

    /**
     * parent must be a DirectoryEntry2; any other FileEntry2 fails the assertion.
     */
    public FileEntry2 getEntry(FileEntry2 parent, String name) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof DirectoryEntry2, messages[2]);
        return new DirectoryEntry2((DirectoryEntry2) parent, name, this);
    }

    public FileEntry2 getEntry(FileEntry2 parent, String name, ArchiveFile attrs) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof DirectoryEntry2, messages[2]);
        return new DirectoryEntry2((DirectoryEntry2) parent, name, attrs, this);
    }

    /**
     * Send and receive run under one lock, so each reply is read by the thread that sent the
     * matching request, and request/reply pairs from several threads never interleave.
     */
    public synchronized BaseResponse execute(BaseResponse message) throws InetException {
        Assert.notNull(message);

        send(message);
        return receive();
    }

    /**
     * Used by operations whose only success reply is a status with code 0.
     */
    protected synchronized void executeAndCheck(BaseResponse message) throws InetException {
        BaseResponse response = execute(message);
        checkOk(message, response);
    }

    /**
     * The message is logged before it is written, so a failed write still shows in the log,
     * followed by the error. An InetException is rethrown as it is; anything else, including
     * runtime exceptions, is wrapped.
     */
    protected void send(BaseResponse message) throws InetException {
        try {
            transport.logSent(message);
            writer.write(message, encoding);
        } catch (Exception e) {
            transport.error(e.getMessage());
            throw (e instanceof InetException) ?
                    (InetException) e : new InetException(e.getMessage(), e);
        }
    }

    /**
     * Only an IOException is logged and wrapped here; other exceptions from read pass through
     * unchanged.
     */
    protected BaseResponse receive() throws InetException {
        try {
            BaseResponse response = reader.read(encoding);
            transport.logReceived(response);
            return response;
        } catch (IOException e) {
            transport.error(e);
            throw new InetException(e.getMessage(), e);
        }
    }

    public byte[] open(String name, Cipher2 opCode, Flags flags, ArchiveFile attrs)
            throws InetException {
        return openHandle(new AbstractRecord(name, opCode, flags, attrs));
    }

    /**
     * Any status reply, even code 0, counts as an error here, because success must carry a handle
     * in a FileHandleMessage3.
     */
    protected byte[] openHandle(AbstractRecord message) throws InetException {
        BaseResponse response = execute(message);
        checkResponse(message, response); // throws when the reply is a status code

        if (!(response instanceof FileHandleMessage3)) {
            throw new MessageException(messages[0], message, response);
        }

        return ((FileHandleMessage3) response).getHandle();
    }

    public void sendData(byte[] handle) throws InetException {
        HandleMessage message = new HandleMessage(handle);
        executeAndCheck(message);
    }

    /**
     * Returns null when the server answers with a code-1 status instead of data, so callers must
     * check for null before using the result.
     */
    public byte[] readData(byte[] handle, long offset, int cnt)
            throws InetException {
        ReadRequest message = new ReadRequest(handle, offset, cnt);
        BaseResponse response = execute(message);

        // a status reply is accepted only with code 1 and yields no data
        if (response instanceof CodeMessage) {
            // Any other code throws. For example, code 0 gives a MessageException whose text is
            // messages[1] followed by 0.
            checkAcknowledged(message, response);
            return null;
        }

        if (!(response instanceof DataMessage)) {
            throw new MessageException(messages[0], message, response);
        }

        return ((DataMessage) response).getData();
    }

    public void writeData(byte[] handle, long offset, byte[] data) throws InetException {
        FileWritePacket message = new FileWritePacket(handle, offset, data);
        executeAndCheck(message);
    }

    /**
     * Only a MessageException is translated, through ErrorFactory using its status code and the
     * path. Failures from send or receive pass through unchanged.
     */
    public void delete(String path) throws InetException {
        FileNameMessage message = new FileNameMessage(path);
        try {
            executeAndCheck(message);
        } catch (MessageException e) {
            throw ErrorFactory.toCaughtException(e, path);
        }
    }

    public void setFileAttributes(String path, ArchiveFile attrs) throws InetException {
        PathEntry message = new PathEntry(path, attrs);
        executeAndCheck(message);
    }

    public void removeDirectory(String dir) throws InetException {
        RemoveDirectoryMessage message = new RemoveDirectoryMessage(dir);
        executeAndCheck(message);
    }

    /**
     * Returns the handle that listNames takes. As in openHandle, any status reply fails.
     */
    public byte[] getFile(String path) throws InetException {
        OpenDirectoryMessage message = new OpenDirectoryMessage(path);
        BaseResponse response = execute(message);
        checkResponse(message, response); // throws when the reply is a status code

        if (!(response instanceof FileHandleMessage3)) {
            throw new MessageException(messages[0], message, response);
        }

        return ((FileHandleMessage3) response).getHandle();
    }

    /**
     * A null return means the server sent a status with code 1 instead of names; any other code
     * throws.
     */
    public NameEntry[] listNames(byte[] handle) throws InetException {
        FileHandleMessage message = new FileHandleMessage(handle);
        BaseResponse response = execute(message);

        // a status reply is accepted only with code 1 and yields no names
        if (response instanceof CodeMessage) {
            checkAcknowledged(message, response);
            return null;
        }

        if (!(response instanceof NameListMessage)) {
            throw new MessageException(messages[0], message, response);
        }

        return ((NameListMessage) response).getNames();
    }

    public ArchiveFile getFileAttributes(String path) throws InetException {
        return requestAttributes(new PlainRequest(path));
    }

    public ArchiveFile getLinkAttributes(String path) throws InetException {
        return requestAttributes(new PathMessage2(path));
    }

    public ArchiveFile getHandleAttributes(byte[] handle) throws InetException {
        return requestAttributes(new FileHandleMessage2(handle));
    }

    /**
     * Shared by the three attribute getters, which differ only in the request message they build.
     */
    protected ArchiveFile requestAttributes(BaseResponse message) throws InetException {
        BaseResponse response = execute(message);
        checkResponse(message, response); // throws when the reply is a status code

        if (!(response instanceof Answer)) {
            throw new MessageException(messages[0], message, response);
        }

        return ((Answer) response).getAttrs();
    }

    public void setAttributes(String path, ArchiveFile attrs) throws InetException {
        IpRuleTableModel message = new IpRuleTableModel(path, attrs);
        executeAndCheck(message);
    }

    public void setHandleAttributes(byte[] handle, ArchiveFile attrs) throws InetException {
        HandleMessage2 message = new HandleMessage2(handle, attrs);
        executeAndCheck(message);
    }

    /**
     * Only the first name in the reply is used. An empty list is reported as an InetException
     * rather than a MessageException.
     */
    public String getCanonicalPath(String path) throws InetException {
        PathCommand message = new PathCommand(path);
        BaseResponse response = execute(message);
        checkResponse(message, response); // throws when the reply is a status code

        if (!(response instanceof NameListMessage)) {
            throw new MessageException(messages[0], message, response);
        }

        NameEntry[] names = ((NameListMessage) response).getNames();

        if (names.length == 0) {
            throw new InetException(messages[4]);
        }

        return names[0].getName(encoding);
    }

    /**
     * Rejects any status reply, with its code appended to messages[1]. Other reply types pass, so
     * the caller still has to check for the exact type it expects.
     */
    protected void checkResponse(BaseResponse message, BaseResponse response)
            throws MessageException {
        if (response instanceof CodeMessage) {
            CodeMessage code = (CodeMessage) response;
            throw new MessageException(messages[1] + code.getCode(), message, response);
        }
    }

    /**
     * Accepts only a status reply with code 0. A reply of another type throws with messages[0],
     * and any other code throws with that code appended.
     */
    protected void checkOk(BaseResponse message, BaseResponse response)
            throws MessageException {
        if (!(response instanceof CodeMessage)) {
            throw new MessageException(messages[0], message, response);
        }

        CodeMessage reply = (CodeMessage) response;

        if (reply.getCode() != 0) {
            throw new MessageException(messages[1] + reply.getCode(),
                    message, response);
        }
    }

    /**
     * Same as checkOk, except that code 1 is the accepted value. readData and listNames call it
     * only after seeing a CodeMessage, so there the type test always passes.
     */
    protected void checkAcknowledged(BaseResponse message, BaseResponse response)
            throws MessageException {
        if (!(response instanceof CodeMessage)) {
            throw new MessageException(messages[0], message, response);
        }

        CodeMessage reply = (CodeMessage) response;

        if (reply.getCode() != 1) {
            throw new MessageException(messages[1] + reply.getCode(),
                    message, response);
        }
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * The value is checked by isValidString before it is stored, and it affects only later sends
     * and receives.
     */
    public void setEncoding(String encoding) {
        Assert.isValidString(encoding);
        this.encoding = encoding;
    }

    /**
     * Receives the opened, closed, sent, received and error events of this session; it is created
     * per session by SessionFactory.createTransport.
     */
    protected final FileLogger transport;

    /**
     * Built once at class load. Index 0 is used for every unexpected reply type, index 1 is put
     * before status codes, and indices 2, 3 and 4 serve the getEntry assertions, the default
     * encoding and an empty name list.
     */
    private static final String[] messages = { decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars("")),
                                               decodeString(decodeChars(""))};
    private static char[] decodeChars(String buf) {
        char[] chars = buf.toCharArray();

            if(chars.length == 1) chars[0] ^= 11;
        return chars;    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * interns the resulting string.
     */
    private static String decodeString(char[] secret) {
        int ll = secret.length;
        for(int i = 0; i < (ll = secret.length);i ++)
            secret[i] ^= i % 5 == 0?112: i % 5 == 1?108: i % 5 == 2?110: i % 5 == 3?24: 11;
        return (new String(secret)).intern();
    }
}
