package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH channel open message: channel type, sender channel, initial window size,
 * maximum packet size and the type's own data.
 */
public class RequestInfo extends Message implements EventConsumer {

    public static final int TYPE_CODE = 0x05a;

    private static final String CHARSET = "US-ASCII";

    public static boolean enabled;
    public static boolean debug;

    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public static RequestInfo readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String channelType = new String(ByteArrayCodec.readBytes(in), CHARSET);
        long senderChannel = LongCodec.readCount(in);
        long initialWindowSize = LongCodec.readLong(in);
        long maxPacketSize = LongCodec.readCount(in);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return new RequestInfo(channelType, senderChannel, initialWindowSize, maxPacketSize, body.toByteArray());
    }

    public RequestInfo(String channelType, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data) {
        super(TYPE_CODE);
        Assert.notNull(channelType);
        Assert.notNull(data);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteArrayCodec.writeBytes(channelType.getBytes(CHARSET), out);
        LongCodec.writeCount(senderChannel, out);
        LongCodec.writeCount(initialWindowSize, out);
        LongCodec.writeCount(maxPacketSize, out);
        out.write(data);
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visitChannelData(this);
    }
}
