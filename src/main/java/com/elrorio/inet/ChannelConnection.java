/*
 * One channel multiplexed over a ServiceContext. The constructor binds six message classes on the
 * session to this object, and each handler keeps only messages addressed to this channel's id.
 * Incoming bytes go into the main input stream or an extended input stream chosen by an id. Output
 * streams are BufferedOutputs that share remoteWindow and are given this object as their callback;
 * onData sends their bytes to remoteChannelId as DataCommand2 or RangeDataCommand. Window-adjust
 * messages add credit to remoteWindow. Shutdown runs closeLocal, then sendCloseOnce, then destroy,
 * which unbinds the handlers, may close the socket and sets closedLock.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelConnection implements Connection, Destroyable, TransferEventHandler7,
        ResultListener, WindowAdjustEventHandler, SessionEventHandler6,
        ChannelEventHandler3, V2Handler, ClosableChannel {

    public static final String SESSION_KEY = xorToString(toXorChars(""));

    protected static final String CLOSE_SENT_KEY = xorToString(toXorChars(""));
    protected static final String EOF_SENT_KEY = xorToString(toXorChars(""));
    /**
     * Marker stored under CLOSE_SENT_KEY and EOF_SENT_KEY; only its presence matters.
     */
    protected static final Object SENTINEL = new Object();
    /**
     * How long close passes to waitUntilTrue before forcing destroy.
     */
    protected static final long GRACE_PERIOD = 30000L;

    protected final ServiceContext session;
    protected final long channelId;
    protected final long remoteChannelId;

    /**
     * Counts how much more the peer may send; handle and onResult both consume from it while
     * holding its monitor.
     */
    protected final ReceiveWindow localWindow;
    /**
     * Passed to the main and every extended BufferedOutput. onWindowAdjust adds credit under its
     * monitor and calls notifyAll.
     */
    protected final ByteCounter remoteWindow;

    protected final long maxPacketSize;
    protected final long maxWindowSize;

    protected final ByteQueueInputStream inputStream;
    protected final BufferedOutput outputStream;

    /**
     * Keyed by boxed Long ids; the get-or-create methods synchronize on the map itself.
     */
    protected final Map inputStreams;
    protected final Map outputStreams;

    /**
     * When true, destroy also closes the session's underlying connection.
     */
    protected final boolean ownsSocket;

    /**
     * Besides caller values, holds the CLOSE_SENT_KEY and EOF_SENT_KEY markers that let
     * sendCloseOnce and closeLocal act only once.
     */
    protected final Map attributes;

    /**
     * Set true only at the end of destroy; isClosed reads it and close waits on it.
     */
    protected final BooleanLock closedLock;

    private static final String[] messages = {
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Both size limits must be positive. The main output stream gets a null id, which onData maps
     * to a DataCommand2. Binding to the session is the last step, so every field is set before any
     * handler can run.
     */
    public ChannelConnection(ServiceContext session, long channelId, long remoteChannelId,
            long localWindowSize, long remoteWindowSize, long maxPacketSize, long maxWindowSize, boolean ownsSocket) {
        Assert.notNull(session);

        this.session = session;

        this.channelId = channelId;
        this.remoteChannelId = remoteChannelId;

        this.localWindow = new ReceiveWindow(session, this.remoteChannelId, localWindowSize);
        this.remoteWindow = new ByteCounter(remoteWindowSize);

        Assert.greater(maxPacketSize, 0L, messages[0]);
        this.maxPacketSize = maxPacketSize;
        Assert.greater(maxWindowSize, 0L, messages[0]);
        this.maxWindowSize = maxWindowSize;

        this.inputStream = new ByteQueueInputStream();
        this.outputStream = new BufferedOutput(null, this.remoteWindow, this.maxWindowSize, this);

        this.inputStreams = new HashMap();
        this.outputStreams = new HashMap();

        this.ownsSocket = ownsSocket;

        this.attributes = new HashMap();
        this.closedLock = new BooleanLock(false);

        this.session.bind(DataCommand2.class, this);
        this.session.bind(RangeDataCommand.class, this);
        this.session.bind(LongRangeEvent.class, this);
        this.session.bind(LongValueEvent2.class, this);
        this.session.bind(ChannelCloseMessage.class, this);
        this.session.bind(ConnectionEvent3.class, this);
    }

    public long getChannelId() {
        return channelId;
    }

    public long getRemoteChannelId() {
        return remoteChannelId;
    }

    public long getLocalWindowSize() {
        return localWindow.getRemainingWindow();
    }

    public long getRemoteWindowSize() {
        return remoteWindow.getCount();
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public long getMaxWindowSize() {
        return maxWindowSize;
    }

    public boolean isOwnsSocket() {
        return ownsSocket;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        Assert.notNull(key);
        attributes.put(key, value);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    public String getRemoteAddress() {
        return session.getConnection().getRemoteAddress();
    }

    public int getRemotePort() {
        return session.getConnection().getRemotePort();
    }

    public String getLocalAddress() {
        return session.getConnection().getLocalAddress();
    }

    public int getLocalPort() {
        return session.getConnection().getLocalPort();
    }

    public long getTimeout() throws IOException {
        return session.getConnection().getTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        session.getConnection().setTimeout(timeout);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Get-or-create under the map lock, so two packets with the same id share one stream. Only
     * onResult reaches this method.
     */
    private ByteQueueInputStream getInputBuffer(long offset) {
        ByteQueueInputStream is;
        Long key = new Long(offset);
        synchronized (inputStreams) {
            is = (ByteQueueInputStream) inputStreams.get(key);
            if (is == null) {
                is = new ByteQueueInputStream();
                inputStreams.put(key, is);
            }
        }
        return is;
    }

    /**
     * Creates the stream on first request. onData rejects a type id that was never created here,
     * so a caller must get the stream before writing on that id.
     */
    public OutputStream getExtendedStream(long type) {
        OutputStream os;
        Long key = new Long(type);
        synchronized (outputStreams) {
            os = (OutputStream) outputStreams.get(key);
            if (os == null) {
                os = new BufferedOutput(key, remoteWindow, maxWindowSize, this);
                outputStreams.put(key, os);
            }
        }
        return os;
    }

    /**
     * Ignores messages whose getOffset differs from this channel's id, and every message after
     * close, leaving them unmarked. Taking the localWindow lock across consume and enqueue keeps
     * two packets from interleaving between the two steps. setHandled runs only when data was
     * queued; an empty result returns without it.
     */
    public void handle(DataCommand2 dc) {
        if (channelId != dc.getOffset() || isClosed()) {
            return;
        }

        synchronized (localWindow) {
            byte[] data = trimToWindow(dc.getData());
            if (data.length == 0) {
                return;
            }
            localWindow.consume(data.length);
            inputStream.enqueue(data);
        }

        dc.setHandled();
    }

    /**
     * Same flow as handle(DataCommand2), but getStart selects the channel and the data goes to the
     * extended input stream keyed by getEnd.
     */
    public void onResult(RangeDataCommand rdc) {
        if (channelId != rdc.getStart() || isClosed()) {
            return;
        }

        synchronized (localWindow) {
            byte[] data = trimToWindow(rdc.getData());
            if (data.length == 0) {
                return;
            }
            localWindow.consume(data.length);
            getInputBuffer(rdc.getEnd()).enqueue(data);
        }

        rdc.setHandled();
    }

    /**
     * getStart selects the channel and getEnd is the credit added; notifyAll wakes threads waiting
     * on remoteWindow's monitor.
     */
    public void onWindowAdjust(LongRangeEvent re) {
        if (channelId != re.getStart() || isClosed()) {
            return;
        }

        synchronized (remoteWindow) {
            remoteWindow.add((int) re.getEnd());
            remoteWindow.notifyAll();
        }

        re.setHandled();
    }

    /**
     * A matching LongValueEvent2 ends only the main input stream; extended input streams and all
     * outputs stay open.
     */
    public void onDataEvent(LongValueEvent2 lve) {
        if (channelId != lve.getLongValue() || isClosed()) {
            return;
        }

        inputStream.close();

        lve.setHandled();
    }

    /**
     * There is no isClosed check here. The close reply goes out at most once through
     * sendCloseOnce, then destroy tears down locally. Because destroy sets closedLock, this also
     * ends the wait in close() on another thread.
     */
    public void handle(ChannelCloseMessage msg) {
        if (channelId != msg.getRecipientChannel()) {
            return;
        }

        sendCloseOnce();
        destroy();
        msg.setHandled();
    }

    /**
     * A ConnectionEvent3 for this channel's session destroys the channel without sending anything
     * to the peer.
     */
    public void handle(ConnectionEvent3 cse) {
        if (session != cse.getContext()) {
            return;
        }

        destroy();
    }

    /**
     * A null type sends on the main data stream. A non-null type must already be a key in
     * outputStreams, or IllegalArgumentException is thrown. Data arriving after close is dropped.
     */
    public void onData(Long type, byte[] data) {
        if (isClosed()) {
            return;
        }

        if (type == null) {
            new DataCommand2(session, remoteChannelId, data).send();
        } else {
            if (!outputStreams.containsKey(type)) {
                throw new IllegalArgumentException(messages[1]);
            }
            new RangeDataCommand(session, remoteChannelId, type, data).send();
        }
    }

    /**
     * Stops local streams, sends the EOF event and close once, then waits up to GRACE_PERIOD for
     * the peer's close to drive destroy through handle(ChannelCloseMessage). If the wait returns
     * false, destroy is forced.
     */
    public void close() {
        closeLocal();
        sendCloseOnce();

        if (!closedLock.waitUntilTrue(GRACE_PERIOD)) {
            destroy();
        }
    }

    public boolean isClosed() {
        return closedLock.isTrue();
    }

    /**
     * May run more than once; closeLocal is guarded, while unbinding and setting closedLock simply
     * repeat. ownsSocket decides whether the shared connection is closed too.
     */
    public void destroy() {
        closeLocal();

        session.unbind(DataCommand2.class, this);
        session.unbind(RangeDataCommand.class, this);
        session.unbind(LongRangeEvent.class, this);
        session.unbind(LongValueEvent2.class, this);
        session.unbind(ChannelCloseMessage.class, this);
        session.unbind(ConnectionEvent3.class, this);

        if (ownsSocket) {
            session.getConnection().close();
        }

        closedLock.setValue(true);
    }

    protected byte[] trimToWindow(byte[] data) {
        if (localWindow.getRemainingWindow() >= data.length) {
            return data;
        }
        byte[] d = new byte[data.length - localWindow.getRemainingWindow()];
        System.arraycopy(data, 0, d, 0, d.length);
        return d;
    }

    /**
     * EOF_SENT_KEY limits this to one run. It closes the main streams and every extended stream in
     * both directions before setting the marker.
     */
    protected void closeLocal() {
        if (getAttribute(EOF_SENT_KEY) != null) {
            return;
        }
        inputStream.close();
        outputStream.close();
        closeInputStreams();
        closeOutputStreams();
        setAttribute(EOF_SENT_KEY, SENTINEL);
    }

    /**
     * Sends a LongValueEvent2 and then a ChannelCloseMessage to remoteChannelId; the marker is
     * written only after both sends.
     */
    protected void sendCloseOnce() {
        if (getAttribute(CLOSE_SENT_KEY) != null) {
            return;
        }
        new LongValueEvent2(session, remoteChannelId).send();
        new ChannelCloseMessage(session, remoteChannelId).send();
        setAttribute(CLOSE_SENT_KEY, SENTINEL);
    }

    protected void closeInputStreams() {
        for (Iterator i = inputStreams.values().iterator(); i.hasNext(); ) {
            IOTools.close((InputStream) i.next());
        }
    }

    protected void closeOutputStreams() {
        for (Iterator i = outputStreams.values().iterator(); i.hasNext(); ) {
            IOTools.close((OutputStream) i.next());
        }
    }
    /**
     * Flips a one-character input with a fixed mask; inputs of any other length pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x4d;
        return c;
    }

    /**
     * XORs each char in place with the char at position i % 5 of a five-character key, then
     * returns the interned String.
     */
    private static String xorToString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] ^= "\bi&PM".charAt(i % 5);
        }
        return new String(c).intern();
    }
}
