package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Settings of an open SSH channel: its type, the local channel number, window and packet size, and the
 * peer's channel number, window and packet size (from the open confirmation).
 */
public class Connection2 {

    private final String type;
    private final long localChannel;
    private final long localWindowSize;
    private final long localPacketSize;
    private final long remoteChannel;
    private final long remoteWindowSize;
    private final long remotePacketSize;

    public Connection2(String type, long localChannel, long localWindowSize, long localPacketSize,
                       long remoteChannel, long remoteWindowSize, long remotePacketSize) {
        Assert.notNull(type);
        this.type = type;
        this.localChannel = localChannel;
        this.localWindowSize = localWindowSize;
        this.localPacketSize = localPacketSize;
        this.remoteChannel = remoteChannel;
        this.remoteWindowSize = remoteWindowSize;
        this.remotePacketSize = remotePacketSize;
    }

    /**
     * The channel type.
     */
    public String getHost() {
        return type;
    }

    /**
     * The local channel number.
     */
    public long getWindowSize() {
        return localChannel;
    }

    /**
     * The peer's channel number (the recipient of what this side sends).
     */
    public long getMaxPacketSize() {
        return remoteChannel;
    }

    public long getRemoteWindowSize() {
        return remoteWindowSize;
    }

    public long getRemotePacketSize() {
        return remotePacketSize;
    }

    /**
     * The local window size: how much the peer may send before the window is adjusted.
     */
    public long getSendBufferSize() {
        return localWindowSize;
    }

    /**
     * The local maximum packet size.
     */
    public long getReceiveBufferSize() {
        return localPacketSize;
    }
}
