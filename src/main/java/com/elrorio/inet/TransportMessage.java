package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST: the receiver of the channel takes this many more bytes.
 */
public class TransportMessage extends ChannelNumberMessage {
    public static final int TYPE_CODE = 93;
    private final long bytesToAdd;

    public static TransportMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = LongCodec.readLong(in);
        long bytesToAdd = LongCodec.readLong(in);
        return new TransportMessage(recipientChannel, bytesToAdd);
    }

    public TransportMessage(long recipientChannel, long bytesToAdd) {
        super(TYPE_CODE, recipientChannel);
        this.bytesToAdd = bytesToAdd;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LongCodec.writeLong(bytesToAdd, out);
    }

    public void accept(MessageHandler4 handler) {
        Assert.notNull(handler);
        handler.handle(this);
    }

    public String toString() {
        return getRecipientChannel() + " " + bytesToAdd;
    }
}
