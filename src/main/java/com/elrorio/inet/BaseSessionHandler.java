/*
 * Runs the key exchange and the encrypted message path for each connection: bindEvents routes the
 * connection's events to this handler, and all per-connection state is kept in ServiceContext
 * attributes, guarded by synchronizing on the context. initSession must store a SecureChannel
 * first. After that, beginHandshake sends our EncryptedConfig, handleResult accepts the peer's one
 * and installs the chosen handlers, handleKeyAgreement records the nonces and key material, and
 * handle4 swaps in new ciphers, MACs and compressors and then clears the exchange state. While an
 * exchange is in progress, outgoing messages are queued instead of sent, and flushPending sends
 * them once it ends. Subclasses supply configureSession and the six cipher, MAC and compressor
 * factories.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseSessionHandler extends HandlerRegistry2 implements StatusListener2, ResultEventHandler7,
        MessageHandler2, MessageHandler3, KeyAgreementHandler, RequestEventHandler, HandlerVisitor, StatusEventHandler,
        ResponseEventHandler3, RequestListener, SessionEventHandler4, SecurityEventHandler {

    /**
     * Attribute names under which the per-connection state below is stored in the ServiceContext;
     * each is built once, at class load, by unscrambleString.
     */
    protected static final String SESSION_KEY = unscrambleString(scrambleChars(""));
    protected static final String IN_PROGRESS_KEY = unscrambleString(scrambleChars(""));
    protected static final String PENDING_REQUEST_KEY = unscrambleString(scrambleChars(""));
    protected static final String REQUEST_KEY = unscrambleString(scrambleChars(""));
    protected static final String INBOUND_HANDLER_NAME_KEY = unscrambleString(scrambleChars(""));
    protected static final String OUTBOUND_HANDLER_NAME_KEY = unscrambleString(scrambleChars(""));
    protected static final String HANDSHAKE_SEND_KEY = unscrambleString(scrambleChars(""));
    protected static final String HANDSHAKE_RECV_KEY = unscrambleString(scrambleChars(""));
    protected static final String CHANNEL_OPEN_KEY = unscrambleString(scrambleChars(""));
    protected static final String REKEY_KEY = unscrambleString(scrambleChars(""));
    protected static final String AUTH_KEY = unscrambleString(scrambleChars(""));
    protected static final String IDLE_KEY = unscrambleString(scrambleChars(""));
    protected static final String PING_KEY = unscrambleString(scrambleChars(""));
    protected static final String DISCONNECT_KEY = unscrambleString(scrambleChars(""));
    protected static final String CLIENT_NONCE_KEY = unscrambleString(scrambleChars(""));
    protected static final String SERVER_NONCE_KEY = unscrambleString(scrambleChars(""));
    protected static final String SEQUENCE_KEY = unscrambleString(scrambleChars(""));
    protected static final String CRYPTO_KEY = unscrambleString(scrambleChars(""));
    protected static final String PENDING_LIST_KEY = unscrambleString(scrambleChars(""));
    protected static final char TYPE_HELLO = 'A';
    protected static final char TYPE_DATA = 'B';
    protected static final char TYPE_KEY = 'C';
    protected static final char TYPE_REKEY = 'D';
    protected static final char TYPE_PING = 'E';
    protected static final char TYPE_CLOSE = 'F';
    protected static final int SUCCESS_CODE = 0;
    /**
     * Passed to reportError when a key exchange message arrives in the wrong phase; the other
     * failures use the literal codes 3 and 11.
     */
    protected static final int FAILURE_CODE = 2;
    /**
     * One shared codec instance per message kind, common to every handler of this class.
     */
    protected static final MessageCodec2[] codecs = new MessageCodec2[]{
            new RequestCodec(),
            new KeyCodec(),
            new ParameterEventCodec(),
            new DataMessageCodec2(),
            new EmptyPayloadCodec(),
            new CounterPacketCodec()
    };
    /**
     * Each registry maps offered names to implementations. createKeyExchangeRequest sends their
     * names to the peer, and handleResult installs the primary entry for inbound and the secondary
     * entry for outbound by the names stored in the context.
     */
    protected final HandlerRegistry primaryRegistry = new HandlerRegistry();
    protected final HandlerRegistry secondaryRegistry = new HandlerRegistry();
    protected final HandlerRegistry tertiaryRegistry = new HandlerRegistry();
    protected final HandlerRegistry quaternaryRegistry = new HandlerRegistry();
    protected final HandlerRegistry quinaryRegistry = new HandlerRegistry();
    /**
     * Plain names with no implementations behind them, offered in the key exchange request like
     * the registry names.
     */
    protected final List extraNames = new ArrayList();
    /**
     * Source classes whose events are sent at once even while a key exchange is running, instead
     * of being queued.
     */
    protected final List ignoredClasses;
    protected final Logger logger;

    public BaseSessionHandler(Class[] classes) {
        this.ignoredClasses = Arrays.asList(classes);
        this.logger = Logger.getLogger(messages[3]);
    }

    public String[] getPrimaryNames() {
        return this.primaryRegistry.getNames();
    }

    public void setPrimaryNames(String[] names) {
        this.primaryRegistry.setNames(names);
    }

    public void addPrimaryHandler(String name, ContextAware handler) {
        this.primaryRegistry.register(name, handler);
    }

    public void removePrimaryHandler(String name) {
        this.primaryRegistry.remove(name);
    }

    public String[] getSecondaryNames() {
        return this.secondaryRegistry.getNames();
    }

    public void setSecondaryNames(String[] names) {
        this.secondaryRegistry.setNames(names);
    }

    public void addSecondaryHandler(String name, ContextAware handler) {
        this.secondaryRegistry.register(name, handler);
    }

    public void removeSecondaryHandler(String name) {
        this.secondaryRegistry.remove(name);
    }

    public String[] getTertiaryNames() {
        return this.tertiaryRegistry.getNames();
    }

    public void setTertiaryNames(String[] names) {
        this.tertiaryRegistry.setNames(names);
    }

    public void addTertiaryHandler(String name, CipherFactory factory) {
        this.tertiaryRegistry.register(name, factory);
    }

    public void removeTertiaryHandler(String name) {
        this.tertiaryRegistry.remove(name);
    }

    public String[] getQuaternaryNames() {
        return this.quaternaryRegistry.getNames();
    }

    public void setQuaternaryNames(String[] names) {
        this.quaternaryRegistry.setNames(names);
    }

    public void addQuaternaryHandler(String name, ChannelPair pair) {
        this.quaternaryRegistry.register(name, pair);
    }

    public void removeQuaternaryHandler(String name) {
        this.quaternaryRegistry.remove(name);
    }

    public String[] getQuinaryNames() {
        return this.quinaryRegistry.getNames();
    }

    public void setQuinaryNames(String[] names) {
        this.quinaryRegistry.setNames(names);
    }

    public void addQuinaryHandler(String name, SubsystemHandler subsystemhandler) {
        this.quinaryRegistry.register(name, subsystemhandler);
    }

    public void removeQuinaryHandler(String name) {
        this.quinaryRegistry.remove(name);
    }

    public String[] getExtraNames() {
        // Returns a new array, so callers can't change the list through it.
        return (String[]) this.extraNames.toArray(new String[this.extraNames.size()]);
    }

    public void setExtraNames(String[] names) {
        // Replaces the whole list; a null array makes Arrays.asList throw after the list has
        // already been cleared.
        this.extraNames.clear();
        this.extraNames.addAll(Arrays.asList(names));
    }

    public void handle(SourcedEvent event) {
        ServiceContext context = event.getContext();
        try {
            synchronized (context) {
                // The in-progress check and the queueing share the context lock with handle4, so a
                // message can't slip between the end of an exchange and the flush of the queue.
                if (context.getAttribute(IN_PROGRESS_KEY) != null && !this.ignoredClasses.contains(event.getSource().getClass())) {
                    // held back until the key exchange has finished
                    queuePending(event.getSource());
                } else {
                    // The channel stored by initSession; ContextEvent4 is dispatched only after
                    // the send succeeds.
                    SecureChannel channel = (SecureChannel) context.getAttribute(SESSION_KEY);
                    channel.send((CountedMessage) event.getSource());
                    new ContextEvent4(context, event.getSource()).dispatchHandlers();
                }
            }
        } catch (Throwable t) {
            // Any failure drops the connection, including a missing channel or a source that is
            // not a CountedMessage; the finally marks the event handled in every case.
            logFineError(t);
            context.disconnect();
        } finally {
            event.setHandled();
        }
    }

    public void handle(HandledEvent event) {
        ServiceContext context = event.getContext();

        try {
            SecureChannel channel = (SecureChannel) context.getAttribute(SESSION_KEY);
            // Reads the next message through the channel's current inbound settings, tells the
            // ContextEvent3 handlers about it, then hands it back as the event's result.
            CountedMessage message = channel.receive(context);
            new ContextEvent3(context, message).dispatchHandlers();
            event.setResult(message);
        } catch (Throwable err) {
            logFineThrowable(err);
            context.disconnect();
        }
    }

    public void onSecurityEvent(SessionEvent event) {
        ServiceContext context = (ServiceContext) event.getContext();
        // Every security event ends the connection; the only output is an optional FINE log line.
        logFineNotice();
        context.disconnect();
    }

    public void onStatusEvent(HandledEvent2 event) {
        ServiceContext context = event.getContext();
        // Starts our side of the exchange only if none is running, so a status event that arrives
        // after handleResult has begun an exchange sends no second request.
        if (context.getAttribute(IN_PROGRESS_KEY) == null) {
            beginHandshake(context);
        }
        event.setHandled();
    }

    public void handleResult(EncryptedConfig result) {
        ServiceContext context = result.getContext();

        synchronized (context) {
            // A second peer request during a running exchange is rejected with FAILURE_CODE and
            // nothing else changes.
            if (context.getAttribute(IN_PROGRESS_KEY) != null) {
                reportError(context, FAILURE_CODE, messages[4]);
                result.setHandled();
                return;
            }

            // Setting the flag and creating the pending list together keeps the rule that
            // queuePending always finds a list while the flag is set.
            context.setAttribute(IN_PROGRESS_KEY, Boolean.TRUE);
            context.setAttribute(PENDING_LIST_KEY, new LinkedList());
            context.setAttribute(REQUEST_KEY, result);
            // Keeps the serialized peer request as the secondary copy; beginHandshake stores our
            // own request as the primary one.
            SessionAttributes3.setSecondary(context, serializeRequest(result));
            // If we have not yet sent our own request, send it now so that both sides have
            // exchanged one before key agreement.
            if (context.getAttribute(PENDING_REQUEST_KEY) == null) {
                beginHandshake(context);
            }
        }

        try {
            // The handler names are read from the context only after configureSession returns. Any
            // exception in these steps reports code 3 and stops, and the finally still marks the
            // result handled.
            configureSession(context);
            ((ContextAware) this.secondaryRegistry.get((String) context.getAttribute(OUTBOUND_HANDLER_NAME_KEY))).install(context);
            ((ContextAware) this.primaryRegistry.get((String) context.getAttribute(INBOUND_HANDLER_NAME_KEY))).install(context);
        } catch (Exception e) {
            logFineFailure(e);
            reportError(context, 3, messages[9]);
            return;
        } finally {
            result.setHandled();
        }
    }

    public void handle4(ProtocolCommand event) {
        ServiceContext context = event.getContext();
        // A ProtocolCommand outside a running exchange is rejected with FAILURE_CODE.
        if (context.getAttribute(IN_PROGRESS_KEY) == null) {
            reportError(context, FAILURE_CODE, messages[4]);
            event.setHandled();
            return;
        }

        try {
            // The new inbound settings are placed on the channel first, so messages read from now
            // on use them.
            BlockTransform newInCipher = newInboundCipher(context);
            ByteSink newInMac = newInboundMac(context);
            Encoder2 newInCompressor = newInboundCompressor(context);

            SecureChannel channel = (SecureChannel) context.getAttribute(SESSION_KEY);

            channel.setInCipher(newInCipher);
            channel.setOutMac(newInMac);
            channel.setInDecoder(newInCompressor);

            BlockTransform outCipher = newOutboundCipher(context);
            ByteSink outMac = newOutboundMac(context);
            Encoder2 outEncoder = newOutboundCompressor(context);

            // The order matters here: the new ProtocolCommand is transmitted while the channel
            // still holds its previous outbound cipher, MAC and encoder, and those are replaced
            // only afterwards.
            new ProtocolCommand(context).transmit();
            channel.setOutCipher(outCipher);
            channel.setInMac(outMac);
            channel.setOutEncoder(outEncoder);

            synchronized (context) {

                // The flag is removed before the flush, so handle(SourcedEvent) sends directly
                // from here on. The nonces and crypto buffer are dropped because they belong to
                // this exchange only.
                context.removeAttribute(IN_PROGRESS_KEY);
                context.removeAttribute(PENDING_REQUEST_KEY);
                context.removeAttribute(REQUEST_KEY);
                context.removeAttribute(CLIENT_NONCE_KEY);
                context.removeAttribute(SERVER_NONCE_KEY);
                context.removeAttribute(CRYPTO_KEY);

                flushPending(context);
            }
        } catch (Exception e) {
            logFineWarning(e);
            reportError(context, 11, messages[5]);
        } finally {
            event.setHandled();
        }
    }

    public void handleKeyAgreement(KeyAgreementMessage event) {
        ServiceContext context = (ServiceContext) event.getContext();
        // Key agreement data is ignored when no exchange is running.
        if (context.getAttribute(IN_PROGRESS_KEY) == null) {
            return;
        }

        try {
            // SEQUENCE_KEY is set only on the first exchange and also recorded as the user. Later
            // exchanges keep that first value, so deriveKeyBytes mixes in the same bytes every
            // time.
            if (context.getAttribute(SEQUENCE_KEY) == null) {
                context.setAttribute(SEQUENCE_KEY, event.getSignature());
                SessionAttributes3.setUser(context, event.getSignature());
            }
            // These three values are overwritten on every exchange and read by deriveKeyBytes
            // while handle4 builds the new settings.
            context.setAttribute(CLIENT_NONCE_KEY, event.getPublicKey());
            context.setAttribute(SERVER_NONCE_KEY, event.getSignature());
            context.setAttribute(CRYPTO_KEY, event.getDigest());
        } catch (Exception e) {
            logFineWarning(e);
            reportError(context, 11, messages[5]);
        }
    }

    public void handleStatus(DualDataPacket event) {
        // Marks the event handled and does nothing else.
        event.setHandled();
    }

    public void handleResponse(ParameterEvent event) {
        // This event always closes the connection.
        event.getContext().disconnect();
        event.setHandled();
    }

    public void onData(DataCommand event) {
        // Marks the event handled and does nothing else.
        event.setHandled();
    }

    public void handle(IndexedDataCommand event) {
        ServiceContext context = event.getContext();
        // Answers with an AltLongValueEvent carrying the same count the command held.
        new AltLongValueEvent(context, event.getCount()).transmit();
        event.setHandled();
    }

    /**
     * Must run before any send or receive, since those read the channel from SESSION_KEY without a
     * null check.
     */
    protected void initSession(ServiceContext context) {
        SecureChannel channel = new SecureChannel();

        context.setAttribute(SESSION_KEY, channel);
    }

    protected void bindEvents(ServiceContext context) {
        // Registers this handler for every event type it handles, on this context only.
        context.bind(HandledEvent2.class, this);
        context.bind(EncryptedConfig.class, this);
        context.bind(ProtocolCommand.class, this);
        context.bind(KeyAgreementMessage.class, this);
        context.bind(SourcedEvent.class, this);
        context.bind(HandledEvent.class, this);
        context.bind(DualDataPacket.class, this);
        context.bind(ParameterEvent.class, this);
        context.bind(DataCommand.class, this);
        context.bind(IndexedDataCommand.class, this);
        context.bind(SessionEvent.class, this);
    }

    protected void beginHandshake(ServiceContext context) {
        EncryptedConfig request = createKeyExchangeRequest(context);
        // The request is transmitted before it is recorded. handleResult treats a non-null
        // PENDING_REQUEST_KEY as proof that our side already sent one.
        request.transmit();
        context.setAttribute(PENDING_REQUEST_KEY, request);
        SessionAttributes3.setPrimary(context, serializeRequest(request));
    }

    protected EncryptedConfig createKeyExchangeRequest(ServiceContext context) {
        // Builds our offer from the current registry names and extraNames. Several lists are
        // passed twice, and the flag false and the value 0L are fixed here.
        return new EncryptedConfig(context, getPrimaryNames(), getSecondaryNames(), getTertiaryNames(), getTertiaryNames(),
                getQuinaryNames(), getQuinaryNames(), getQuaternaryNames(), getQuaternaryNames(), getExtraNames(),
                getExtraNames(), false, 0L);
    }

    protected abstract void configureSession(ServiceContext connectioncontext);

    /**
     * The requester's order wins: requested {"b","a"} against available {"a","b"} gives "b". With
     * no match it throws when required, and otherwise returns an empty string.
     */
    protected String findFirstMatch(String[] requested, String[] available, boolean required) {
        List availableList = Arrays.asList(available);
        for (int i = 0; i < requested.length; i++) {
            if (availableList.contains(requested[i]))
                return requested[i];
        }
        if (required) {
            throw new IllegalArgumentException(messages[7]);
        }
        return "";
    }

    protected abstract BlockTransform newInboundCipher(ServiceContext connectioncontext);

    protected abstract BlockTransform newOutboundCipher(ServiceContext connectioncontext);

    protected abstract ByteSink newInboundMac(ServiceContext connectioncontext);

    protected abstract ByteSink newOutboundMac(ServiceContext connectioncontext);

    protected abstract Encoder2 newInboundCompressor(ServiceContext connectioncontext);

    protected abstract Encoder2 newOutboundCompressor(ServiceContext connectioncontext);

    /**
     * Feeds the client nonce, the server nonce, one byte of keyClass and the sequence bytes into
     * the crypto buffer, in that order, and takes its output. If that output is shorter than
     * numBytes it is extended, and it is then cut to exactly numBytes.
     */
    protected byte[] deriveKeyBytes(ServiceContext context, int numBytes, char keyClass) {
        ByteBuffer2 buffer = (ByteBuffer2) context.getAttribute(CRYPTO_KEY);
        buffer.clear();

        buffer.write((byte[]) (byte[]) context.getAttribute(CLIENT_NONCE_KEY));
        buffer.write((byte[]) (byte[]) context.getAttribute(SERVER_NONCE_KEY));
        buffer.write((byte) keyClass);
        buffer.write((byte[]) (byte[]) context.getAttribute(SEQUENCE_KEY));
        byte[] keyBytes = buffer.toByteArray();
        if (keyBytes.length < numBytes) {
            keyBytes = expandKeyBytes(context, numBytes, keyBytes);
        }

        byte[] output = new byte[numBytes];
        System.arraycopy(keyBytes, 0, output, 0, output.length);
        return output;
    }

    /**
     * Repeats rounds until the stream holds at least numBytes: each round feeds both nonces plus
     * everything produced so far into the buffer and appends its output. If each round yields 20
     * bytes, a 20-byte start and a request for 32 stop after one round at 40 bytes. Stream errors
     * are rethrown unchecked.
     */
    protected byte[] expandKeyBytes(ServiceContext context, int numBytes, byte[] initial) {
        ByteBuffer2 buffer = (ByteBuffer2) context.getAttribute(CRYPTO_KEY);
        buffer.clear();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(initial);

            while (stream.size() < numBytes) {
                buffer.clear();
                buffer.write((byte[]) (byte[]) context.getAttribute(CLIENT_NONCE_KEY));
                buffer.write((byte[]) (byte[]) context.getAttribute(SERVER_NONCE_KEY));
                buffer.write(stream.toByteArray());
                stream.write(buffer.toByteArray());
            }

            return stream.toByteArray();
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    /**
     * Serializes as one message-id byte followed by the codec's encoding of the request. The
     * Buffer starts with room for 100 bytes.
     */
    protected byte[] serializeRequest(EncryptedConfig request) {
        Buffer buffer = new Buffer(100);
        BufferOutputStream out = new BufferOutputStream(buffer);
        RequestCodec codec = new RequestCodec();
        try {
            UnsignedByte.writeByte(codec.getMessageId(), out);
            codec.encode(request, out);
            return buffer.toByteArray();
        } catch (Exception err) {
            logFineException(err);
            throw new RuntimeException(err);
        }
    }

    /**
     * Relies on handleResult having stored the pending list; messages are kept in arrival order.
     */
    protected void queuePending(BaseRequest request) {
        ServiceContext context = request.getContext();

        synchronized (context) {
            List pending = (List) context.getAttribute(PENDING_LIST_KEY);
            pending.add(request);
        }
    }

    /**
     * Removes the list before sending, so nothing more can be added to it; messages go out in the
     * order they were queued.
     */
    protected void flushPending(ServiceContext context) {
        synchronized (context) {
            List pending = (List) context.getAttribute(PENDING_LIST_KEY);
            context.removeAttribute(PENDING_LIST_KEY);

            for (int i = 0; i < pending.size(); i++)
                ((CountedMessage) pending.get(i)).transmit();
        }
    }

    /**
     * Each log helper checks FINE first, so nothing is built or written unless that level is
     * enabled.
     */
    private void logFineError(Throwable t) {
        if (!(this.logger.isLoggable(Level.FINE))) {
            return;
        }
        this.logger.log(Level.FINE, messages[8], t);
    }


    private void logFineThrowable(Throwable t) {
        if (!(this.logger.isLoggable(Level.FINE))) {
            return;
        }
        this.logger.log(Level.FINE, messages[6], t);
    }

    private void logFineException(Exception e) {
        if (!(this.logger.isLoggable(Level.FINE))) {
            return;
        }
        this.logger.log(Level.FINE, messages[1], e);
    }

    private void logFineNotice() {
        if (!(this.logger.isLoggable(Level.FINE))) {
            return;
        }
        this.logger.log(Level.FINE, messages[10]);
    }

    private void logFineFailure(Exception e) {
        if (!(this.logger.isLoggable(Level.FINE))) {
            return;
        }
        this.logger.log(Level.FINE, messages[0], e);
    }

    private void logFineWarning(Exception e) {
        if (!(this.logger.isLoggable(Level.FINE))) {
            return;
        }
        this.logger.log(Level.FINE, messages[2], e);
    }

    /**
     * Flips a one-character input with the last key; any other input is returned as its chars
     * unchanged.
     */
    private static char[] scrambleChars(String name) {
        char scrambledChars[] = name.toCharArray();
        if (scrambledChars.length == 1)
            scrambledChars[0] ^= 0x68;
        return scrambledChars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String unscrambleString(char scrambledChars[]) {
        int len = scrambledChars.length;
        for (int i = 0; len > i; ++i)
            switch (i % 5) {
                case 0:
                    scrambledChars[i] ^= 0x13;
                    break;

                case 1:
                    scrambledChars[i] ^= 0x8;
                    break;

                case 2:
                    scrambledChars[i] ^= 0x6e;
                    break;

                case 3:
                    scrambledChars[i] ^= 0x57;
                    break;

                default:
                    scrambledChars[i] ^= 0x68;
                    break;
            }

        return new String(scrambledChars).intern();
    }

    /**
     * Log texts, error texts and the logger name, picked by index in the constructor, in the log
     * helpers and in the reportError calls.
     */
    private static final String[] messages = {
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))
    };
}
