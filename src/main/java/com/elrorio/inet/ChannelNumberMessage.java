package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH channel message that begins with the recipient channel number (close, failure, window adjust); the
 * subclasses add their type, their further fields and the handler method that takes them.
 */
public abstract class ChannelNumberMessage extends Message implements EventConsumer, VisitableMessage {

    private final long recipientChannel;

    protected ChannelNumberMessage(int type, long recipientChannel) {
        super(type);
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

    public String toString() {
        return getType() + " " + recipientChannel;
    }
}
