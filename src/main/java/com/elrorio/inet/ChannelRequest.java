package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_REQUEST sent by the client: recipient channel, request type,
 * want reply and the request-specific data.
 */
public class ChannelRequest extends Message {
    public static final int TYPE_CODE = 98;
    private static final String CHARSET = "US-ASCII";

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;

    public ChannelRequest(long recipientChannel, String requestType, boolean wantReply) {
        this(recipientChannel, requestType, wantReply, new byte[0]);
    }

    public ChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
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

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LongCodec.writeLong(recipientChannel, out);
        ByteArrayCodec.writeBytes(requestType.getBytes(CHARSET), out);
        BooleanValue.writeBool(wantReply, out);
        out.write(data);
    }

    public String toString() {
        return requestType + " " + recipientChannel;
    }
}
