/*
 * Base session that ties one ConnectionManager to its own writer, stream buffers, response queue
 * and dispatcher, all built from the Connection2 settings in the constructor. Outgoing messages go
 * through send to the transport, incoming ones are handed to dispatch, and enqueueResponse puts
 * replies into responseQueue, where sendRequest and close take them. Closing shuts all four
 * streams, sends a disconnect, waits briefly for the reply, then unregisters from the transport
 * and tells the close listener.
 */
package com.elrorio.inet;

import com.elrorio.inet.queue.ResponseQueue;
import com.elrorio.util.Assert;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractSession {
    protected static final int DEFAULT_TIMEOUT = 500;

    protected Connection2 settings;
    protected ConnectionManager transport;
    protected PacketWriter sender;
    protected ByteQueueInputStream2 inputBuffer;
    protected WindowedOutputStream outputBuffer;

    protected BlockingByteStream pendingInput;
    protected PendingOutput pendingOutput;

    protected ResponseQueue responseQueue;
    protected MessageDispatcher messageDispatcher;

    /**
     * Volatile so a close on one thread is seen by isClosed on others; only close sets it, and
     * nothing shown resets it.
     */
    protected volatile boolean closed;
    /**
     * Starts at zero; setTimeout accepts any non-negative value.
     */
    protected int timeout;
    protected ListingEventHandler closeListener;
    private static final String[] errorMessages = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    /**
     * Both arguments must be non-null. Registration with the transport is the last step, so the
     * buffers and dispatcher are all built before the session is handed over.
     */
    protected AbstractSession(Connection2 settings, ConnectionManager transport) {
        Assert.notNull(settings);
        Assert.notNull(transport);

        this.settings = settings;
        this.transport = transport;

        responseQueue = new ResponseQueue();

        messageDispatcher = new MessageDispatcher(this);

        sender = new PacketWriter(this, this.settings.getSendBufferSize());

        inputBuffer = new ByteQueueInputStream2();
        outputBuffer = new WindowedOutputStream(this,
            this.settings.getRemoteWindowSize(), this.settings.getRemotePacketSize());

        pendingInput = new BlockingByteStream(this);
        pendingOutput = new PendingOutput(this);

        this.transport.registerChannel(this);
    }

    public ConnectionManager getTransport() {
        return transport;
    }

    public Connection2 getSettings() {
        return settings;
    }

    public String getHost() {
        return settings.getHost();
    }

    public long getWindowSize() {
        return settings.getWindowSize();
    }

    public long getMaxPacketSize() {
        return settings.getMaxPacketSize();
    }

    /**
     * Synchronized, so only one caller per session takes from responseQueue inside this method at
     * a time and one caller cannot take another's reply. A request that wants no reply returns
     * right after sending. Otherwise the next queued response decides the outcome: a
     * FailureMessage, or anything that is not a ChannelMessage, becomes a ChannelException.
     */
    public synchronized void sendRequest(ChannelRequest request) throws IOException, ChannelException {
            send(request);

            if (!request.wantReply()) {
                return;
            }

            Message response = (Message)responseQueue.take();

            if (response instanceof FailureMessage) {
                throw new ChannelException(errorMessages[0]);
            } else if (!(response instanceof ChannelMessage)) {
                throw new ChannelException(errorMessages[1] + response);
            }

    }

    public InputStream getInputStream() {
        return inputBuffer;
    }

    public OutputStream getOutputStream() {
        return outputBuffer;
    }


    protected InputStream getBufferedInput() {
        return pendingInput;
    }

    protected OutputStream getBufferedOutput() {
        return pendingOutput;
    }

    /**
     * Returns at once if already closed. Local streams are closed before the disconnect is sent,
     * so no more data moves while the session shuts down.
     */
    public void close() {
        if (isClosed()) {
            return;
        }

        closed = true;

        inputBuffer.close();
        outputBuffer.close();

        pendingInput.close();
        pendingOutput.close();

        // Any Exception from sending or waiting is dropped, so the cleanup below still runs.
        try {
            send(new DisconnectMessage(getMaxPacketSize()));

            // Waits at most 5000 ms for a DisconnectMessage; any other response taken in the loop
            // is discarded.
            Timeout timeout = new Timeout(5000L);

            // wait until the disconnect reply arrives, the transport closes or the timeout expires
            while (!transport.isClosed() && !timeout.isExceeded()) {
                if (!responseQueue.isEmpty() && responseQueue.take() instanceof DisconnectMessage) {
                    break;
                }
            }
        } catch (Exception e) {
        }

        // Drops leftover replies so nothing stays queued after the session is gone.
        responseQueue.clear();

        // Unregistering comes before the listener call, so the listener sees a session already
        // detached from the transport.
        transport.unregisterChannel(this);

        notifyClosed();
    }

    public boolean isClosed() {
        return closed;
    }

    public void dispatch(Message message) {
        Assert.notNull(message);

        messageDispatcher.dispatch(message);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        Assert.greaterOrEqual(timeout, 0L, errorMessages[2]);

        this.timeout = timeout;
    }

    public void setCloseListener(ListingEventHandler closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit window size into an int by XORing its high and low halves; >>> binds
        // tighter than ^. Example: 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
        return (int)(getWindowSize() ^ getWindowSize() >>> 32);
    }

    protected void send(Message message) throws IOException {
        transport.sendMessage(message);
    }

    /**
     * For best-effort sends where a failure must not reach the caller; any Exception from send is
     * dropped.
     */
    protected void sendQuietly(Message message) {
        try {
            send(message);
        } catch (Exception e) {
            // ignore
        }
    }

    protected void enqueueResponse(Message message) {
        responseQueue.put(message);
    }

    private void notifyClosed() {
        if (closeListener != null) {
            closeListener.sessionClosed(this);
        }
    }
    /**
     * Flips a one-character input with a fixed mask; inputs of any other length pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x48;
        return c;
    }

    /**
     * XORs each char in place with the char at position i % 5 of a five-character key, then
     * returns the interned String.
     */
    private static String xorToString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] ^= "\u001d\r/3H".charAt(i % 5);
        }
        return new String(c).intern();
    }
}
