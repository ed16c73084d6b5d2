package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_CHANNEL_REQUEST received from the server (exit-status and the like).
 */
public class SessionMessage extends Message implements EventConsumer, VisitableMessage {
    public static final int TYPE_CODE = 98;
    private static final String CHARSET = "US-ASCII";

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;

    public static SessionMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = LongCodec.readLong(in);
        String requestType = new String(ByteArrayCodec.readBytes(in), CHARSET);
        boolean wantReply = BooleanValue.readBool(in);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0;) {
            rest.write(buffer, 0, n);
        }
        return new SessionMessage(recipientChannel, requestType, wantReply, rest.toByteArray());
    }

    public SessionMessage(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(TYPE_CODE);
        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public String getRequestType() {
        return requestType;
    }

    public boolean wantReply() {
        return wantReply;
    }

    public byte[] getData() {
        return data;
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
        return requestType + " " + recipientChannel;
    }
}
