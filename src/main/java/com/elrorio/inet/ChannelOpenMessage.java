package com.elrorio.inet;

/**
 * SSH channel open of a type that no channel serializer reads: channel type, sender channel, initial window size,
 * maximum packet size and the type specific data.
 */
public final class ChannelOpenMessage extends AbstractArgsCommand {

    private final long id;
    private final long windowSize;
    private final long maxPacketSize;

    public ChannelOpenMessage(ServiceContext context, byte[] type, long id, long windowSize, long maxPacketSize,
                              byte[] data) {
        super(context, type, data, new byte[0]);
        this.id = id;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
    }

    public long getId() {
        return id;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }
}
