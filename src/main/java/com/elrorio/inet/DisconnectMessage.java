package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_CLOSE: the channel is closed (sent and answered by both sides).
 */
public class DisconnectMessage extends Message implements EventConsumer, VisitableMessage {
    public static final int TYPE_CODE = 97;

    private final long recipientChannel;

    public static DisconnectMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new DisconnectMessage(LongCodec.readLong(in));
    }

    public DisconnectMessage(long recipientChannel) {
        super(TYPE_CODE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LongCodec.writeLong(recipientChannel, out);
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visitSequenced(recipientChannel, this);
    }

    public void accept(MessageHandler4 handler) {
        Assert.notNull(handler);
        handler.handle(this);
    }

    public String toString() {
        return getType() + " " + recipientChannel;
    }
}
