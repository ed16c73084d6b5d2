package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_FAILURE: the channel request failed.
 */
public class FailureMessage extends Message implements EventConsumer, VisitableMessage {
    public static final int TYPE_CODE = 100;

    private final long recipientChannel;

    public static FailureMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new FailureMessage(LongCodec.readLong(in));
    }

    public FailureMessage(long recipientChannel) {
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
