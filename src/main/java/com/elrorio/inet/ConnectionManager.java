package com.elrorio.inet;

import com.elrorio.inet.queue.ResponseQueue;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SSH connection layer of a client over an {@link EncryptedConnection}: a reader
 * thread hands each message to its channel ({@link AbstractSession}) or answers it;
 * channels are opened and their messages sent through here.
 */
public class ConnectionManager {
    private static final long LAST_CHANNEL = 0xFFFFFFFFL;
    private static final long ADMINISTRATIVELY_PROHIBITED = 1L;

    final Map channels = Collections.synchronizedMap(new HashMap());

    private final EncryptedConnection connection;
    private final ProtocolLogger logger;
    private final Sequence channelNumbers = new Sequence(0L, LAST_CHANNEL);
    private final ResponseQueue responses = new ResponseQueue();
    private final MessageDispatcher2 dispatcher = new MessageDispatcher2(this);
    private final Object requestLock = new Object();
    private final Thread reader;
    private volatile RequestHandlerFactory handlerFactory;
    private volatile boolean closed;

    public ConnectionManager(EncryptedConnection connection, ProtocolLogger logger) {
        Assert.notNull(connection);
        Assert.notNull(logger);
        this.connection = connection;
        this.logger = logger;
        connection.registerMessage(GlobalRequest.TYPE_CODE, GlobalRequest.class);
        connection.registerMessage(DataPacket.MESSAGE_TYPE, DataPacket.class);
        connection.registerMessage(HeartbeatMessage.TYPE_ID, HeartbeatMessage.class);
        connection.registerMessage(RequestInfo.TYPE_CODE, RequestInfo.class);
        connection.registerMessage(ChannelOpenConfirmation.TYPE_CODE, ChannelOpenConfirmation.class);
        connection.registerMessage(ChannelOpenFailure.MESSAGE_TYPE, ChannelOpenFailure.class);
        connection.registerMessage(TransportMessage.TYPE_CODE, TransportMessage.class);
        connection.registerMessage(ChannelDataMessage2.TYPE_ID, ChannelDataMessage2.class);
        connection.registerMessage(ChannelData.TYPE_ID, ChannelData.class);
        connection.registerMessage(ChannelEofMessage.MESSAGE_TYPE, ChannelEofMessage.class);
        connection.registerMessage(DisconnectMessage.TYPE_CODE, DisconnectMessage.class);
        connection.registerMessage(SessionMessage.TYPE_CODE, SessionMessage.class);
        connection.registerMessage(ChannelMessage.MESSAGE_TYPE, ChannelMessage.class);
        connection.registerMessage(FailureMessage.TYPE_CODE, FailureMessage.class);
        logger.logStart();
        reader = new Thread(new OwnerRunner(this));
        reader.setDaemon(true);
        reader.start();
    }

    public EncryptedConnection getConnection() {
        return connection;
    }

    /** Answers the channels the server opens (forwarded connections); without one they are refused. */
    public void setHandlerFactory(RequestHandlerFactory handlerFactory) {
        this.handlerFactory = handlerFactory;
    }

    public long nextSequence() {
        return channelNumbers.nextValue();
    }

    public void registerChannel(AbstractSession session) {
        Assert.notNull(session);
        channels.put(new Long(session.getWindowSize()), session);
    }

    public void unregisterChannel(AbstractSession session) {
        Assert.notNull(session);
        channels.remove(new Long(session.getWindowSize()));
    }

    public void sendMessage(Message message) throws IOException {
        Assert.notNull(message);
        if (closed) {
            throw new TransportException(String.valueOf(message));
        }
        logger.logPending(message);
        connection.writeMessage(message);
    }

    /**
     * Opens a channel: sends the CHANNEL_OPEN and waits for its confirmation.
     *
     * @throws ChannelException if the server refuses the channel.
     */
    public ChannelOpenConfirmation sendRequest(RequestInfo request) throws IOException, ChannelException {
        synchronized (requestLock) {
            sendMessage(request);
            Object reply = responses.take();
            if (reply instanceof ChannelOpenConfirmation) {
                return (ChannelOpenConfirmation) reply;
            }
            if (reply instanceof ChannelOpenFailure) {
                ChannelOpenFailure failure = (ChannelOpenFailure) reply;
                throw new ChannelException(failure.getReasonCode() + " " + failure.getAdditionalInfo());
            }
            throw new ChannelException(String.valueOf(reply));
        }
    }

    /**
     * Sends a global request and waits for its success or failure when a reply is wanted.
     */
    public Message sendGlobalRequest(GlobalRequest request) throws IOException {
        synchronized (requestLock) {
            sendMessage(request);
            return request.wantReply() ? (Message) responses.take() : null;
        }
    }

    void enqueue(Message message) {
        responses.put(message);
    }

    void handleChannelOpen(RequestInfo request) {
        RequestHandlerFactory factory = handlerFactory;
        Message reply = factory == null
                ? new ChannelOpenFailure(request.getSenderChannel(), ADMINISTRATIVELY_PROHIBITED, "", "")
                : factory.createHandler(request, this);
        try {
            sendMessage(reply);
        } catch (IOException e) {
            logger.logFailure(e);
        }
    }

    void handleGlobalRequest(GlobalRequest request) {
        if (!request.wantReply()) {
            return;
        }
        try {
            sendMessage(new HeartbeatMessage());
        } catch (IOException e) {
            logger.logFailure(e);
        }
    }

    /** Reads and dispatches the server's messages until the connection ends. */
    void readLoop() {
        try {
            while (!closed) {
                Message message = connection.readMessage();
                logger.logReceived(message);
                dispatcher.visitPacket(message);
            }
        } catch (Exception e) {
            if (!closed) {
                logger.logFailure(e);
            }
        } finally {
            close();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        List open;
        synchronized (channels) {
            open = new ArrayList(channels.values());
        }
        for (Iterator i = open.iterator(); i.hasNext();) {
            ((AbstractSession) i.next()).close();
        }
        connection.close();
        responses.put(new ChannelOpenFailure(0L, 0L, "", ""));
        logger.logStop();
    }
}
