package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_MSG_CHANNEL_REQUEST received from the server (exit-status and the like);
 * ChannelRequest is the one the client sends.
 */
public class SessionMessage extends ChannelRequest implements EventConsumer, VisitableMessage {
    private static final String CHARSET = "US-ASCII";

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
        super(recipientChannel, requestType, wantReply, data);
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visitSequenced(getRecipientChannel(), this);
    }

    public void accept(MessageHandler4 handler) {
        Assert.notNull(handler);
        handler.handle(this);
    }
}
