package com.elrorio.inet;

import com.elrorio.inet.d.AddressFilter;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

/**
 * The client side of the SSH transport layer over a socket: version exchange,
 * KEXINIT and algorithm negotiation, key exchange, NEWKEYS and the packet
 * reader/writer with their compression, cipher and MAC. Subclasses choose the
 * negotiation, key exchange and how the derived keys are put to use.
 */
public abstract class CompressionContext {
    private static final String SOFTWARE_VERSION = "Java";
    private static final String NO_MAC = "none";

    protected final Socket socket;
    protected final BufferConfig config;
    protected final Logger logger;
    protected int timeout;

    /** The version line of the server. */
    protected TextEntry inbound;
    /** The version line of this client. */
    protected TextEntry outbound;

    protected EncryptedPacketWriter packetWriter;
    protected SecureMessageReader packetReader;

    protected final AlgorithmRegistry algorithmFactory = new AlgorithmRegistry();
    protected AlgorithmNegotiation negotiation;
    protected byte[] sessionId;

    private final PacketVisitor visitor;
    private final Map messageTypes = new HashMap();
    private volatile boolean closed;

    protected CompressionContext(Socket socket, BufferConfig config) throws IOException {
        Assert.notNull(socket);
        Assert.notNull(config);
        this.socket = socket;
        this.config = config;
        this.logger = new Logger(config.getLevel(), config.getStream());
        this.visitor = new QuietListener(this);
    }

    public abstract TextEntry getInbound();

    public abstract TextEntry getOutbound();

    protected abstract AlgorithmNegotiation createEngine(KexInitPacket outbound, KexInitPacket inbound) throws InetIOException;

    protected abstract KeyDeriver negotiateKeys() throws IOException;

    protected abstract void initEncryption(KeyDeriver kd) throws InetIOException;

    protected abstract void initDecryption(KeyDeriver kd) throws InetIOException;

    public Socket getSocket() {
        return socket;
    }

    public TextEntry getClientVersion() {
        return outbound;
    }

    public TextEntry getServerVersion() {
        return inbound;
    }

    public AlgorithmNegotiation getAlgorithmNegotiation() {
        return negotiation;
    }

    public AlgorithmRegistry getAlgorithmRegistry() {
        return algorithmFactory;
    }

    public AddressFilter getHostKeyVerifier() {
        return config.getFilter();
    }

    /** The exchange hash of the first key exchange. */
    public byte[] getSessionId() {
        return sessionId == null ? null : (byte[]) sessionId.clone();
    }

    /**
     * Sets up the unencrypted packet reader and writer and registers the
     * transport-layer messages.
     */
    protected void initialize() throws IOException {
        socket.setSoTimeout(timeout);
        socket.setTcpNoDelay(true);
        outbound = new TextEntry("", SOFTWARE_VERSION, "");
        Mac noMac = new MacDescriptor(algorithmFactory, NO_MAC, 0).create(null);
        packetWriter = new EncryptedPacketWriter(new BufferedOutputStream(socket.getOutputStream()),
                new PassThroughCipher(), new NullCipher(), noMac);
        registerMessage(HeartbeatPacket.CODE, HeartbeatPacket.class);
        registerMessage(NoopPacket.CODE, NoopPacket.class);
        registerMessage(MessageNumber.CODE, MessageNumber.class);
        registerMessage(DisplayMessage.typeId, DisplayMessage.class);
        registerMessage(KexInitPacket.messageId, KexInitPacket.class);
        registerMessage(NewKeysPacket.CODE, NewKeysPacket.class);
    }

    /**
     * Exchanges the version lines, then runs the first key exchange.
     */
    protected void handshake() throws IOException {
        OutputStream out = socket.getOutputStream();
        outbound.writeTo(out);
        out.flush();
        InputStream in = new BufferedInputStream(socket.getInputStream());
        inbound = TextEntry.parse(in);
        logger.fine(inbound.toString());
        if (!outbound.matchesCode(inbound)) {
            throw new TransportException(inbound.toString());
        }
        SecureMessageReader reader = new SecureMessageReader(in, new PassThroughCipher(), new NullCipher(),
                new MacDescriptor(algorithmFactory, NO_MAC, 0).create(null));
        synchronized (messageTypes) {
            for (Iterator i = messageTypes.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                reader.registerType(((Integer) entry.getKey()).intValue(), (Class) entry.getValue());
            }
            packetReader = reader;
        }
        exchangeKeys(null);
        socket.setSoTimeout(config.getTimeout());
    }

    /**
     * Runs a key exchange: KEXINIT both ways (the peer's may already be here),
     * the negotiated key exchange, then NEWKEYS both ways.
     */
    protected void exchangeKeys(KexInitPacket received) throws IOException {
        synchronized (packetWriter) {
            KexInitPacket ours = algorithmFactory.createKexInit();
            writeMessage(ours);
            KexInitPacket theirs = received;
            while (theirs == null) {
                Message message = packetReader.readMessage();
                if (message instanceof KexInitPacket) {
                    theirs = (KexInitPacket) message;
                } else {
                    handle(message);
                }
            }
            negotiation = createEngine(ours, theirs);
            logger.fine(negotiation.toString());
            KeyDeriver kd = negotiateKeys();
            if (sessionId == null) {
                sessionId = kd.getSeed();
            } else {
                kd.setCurrentKey(sessionId);
            }
            writeMessage(new NewKeysPacket());
            initEncryption(kd);
            Message reply = packetReader.readMessage();
            while (!(reply instanceof NewKeysPacket)) {
                if (!handle(reply)) {
                    throw new TransportException(String.valueOf(reply));
                }
                reply = packetReader.readMessage();
            }
            initDecryption(kd);
        }
    }

    public void registerMessage(int type, Class messageClass) {
        Assert.notNull(messageClass);
        synchronized (messageTypes) {
            messageTypes.put(Integer.valueOf(type), messageClass);
            if (packetReader != null) {
                packetReader.registerType(type, messageClass);
            }
        }
    }

    public void unregisterMessage(int type) {
        synchronized (messageTypes) {
            messageTypes.remove(Integer.valueOf(type));
            if (packetReader != null) {
                packetReader.unregisterType(type);
            }
        }
    }

    public void writeMessage(Message message) throws IOException {
        Assert.notNull(message);
        synchronized (packetWriter) {
            packetWriter.writePacket(message);
        }
    }

    public void sendMessage(Message message) throws IOException {
        writeMessage(message);
    }

    /**
     * Reads the next message for the caller; the transport-layer messages
     * (disconnect, ignore, debug, a new key exchange, unknown types) are handled here.
     */
    public Message readMessage() throws IOException {
        while (true) {
            Message message = packetReader.readMessage();
            if (!handle(message)) {
                return message;
            }
        }
    }

    private boolean handle(Message message) throws IOException {
        if (message instanceof DataMessage2) {
            return visitor.visitError((DataMessage2) message);
        }
        boolean handled = visitor.visitPacket(message);
        if (closed) {
            throw new TransportException(String.valueOf(message));
        }
        return handled;
    }

    /** A KEXINIT from the server: runs a new key exchange. */
    public void process(KexInitPacket packet) throws IOException {
        exchangeKeys(packet);
    }

    /** Sends a transport-layer answer (e.g. unimplemented). */
    public void process(Message message) throws IOException {
        writeMessage(message);
    }

    /** The server disconnected. */
    public void handleHeartbeat() {
        close();
    }

    protected Cipher createOutboundCipher(KeyDeriver kd, int mode) throws InetIOException {
        String name = negotiation.getEncryptionClientServer();
        byte[] iv = kd.deriveIvClientToServer(algorithmFactory.getCipherBlockSize(name));
        byte[] key = kd.deriveEncKeyClientToServer(algorithmFactory.getCipherKeySize(name));
        return algorithmFactory.createCipher(name, key, iv, mode);
    }

    protected Cipher createInboundCipher(KeyDeriver kd, int mode) throws InetIOException {
        String name = negotiation.getEncryptionServerClient();
        byte[] iv = kd.deriveIvServerToClient(algorithmFactory.getCipherBlockSize(name));
        byte[] key = kd.deriveEncKeyServerToClient(algorithmFactory.getCipherKeySize(name));
        return algorithmFactory.createCipher(name, key, iv, mode);
    }

    protected Mac createOutboundMac(KeyDeriver kd) throws InetIOException {
        String name = negotiation.getMacClientServer();
        return algorithmFactory.createMac(name, kd.deriveMacKeyClientToServer(algorithmFactory.getMacLength(name)));
    }

    protected Mac createInboundMac(KeyDeriver kd) throws InetIOException {
        String name = negotiation.getMacServerClient();
        return algorithmFactory.createMac(name, kd.deriveMacKeyServerToClient(algorithmFactory.getMacLength(name)));
    }

    public boolean isClosed() {
        return closed || socket.isClosed();
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (packetWriter != null) {
            packetWriter.close();
        }
        if (packetReader != null) {
            packetReader.close();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        logger.fine(String.valueOf(socket.getInetAddress()));
    }
}
