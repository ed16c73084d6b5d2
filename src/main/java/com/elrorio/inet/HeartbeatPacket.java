package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_DISCONNECT: the peer ends the connection (reason code, description, language tag).
 */
public class HeartbeatPacket extends Message implements RecordFilter {
    public static final int CODE = 1;
    private static final String CHARSET = "UTF-8";

    private final long reasonCode;
    private final String description;
    private final String languageTag;

    public static HeartbeatPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long reasonCode = LongCodec.readLong(in);
        String description = new String(ByteArrayCodec.readBytes(in), CHARSET);
        String languageTag = in.available() > 0 ? new String(ByteArrayCodec.readBytes(in), CHARSET) : "";
        return new HeartbeatPacket(reasonCode, description, languageTag);
    }

    public HeartbeatPacket(long reasonCode, String description, String languageTag) {
        super(CODE);
        Assert.notNull(description);
        Assert.notNull(languageTag);
        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LongCodec.writeLong(reasonCode, out);
        ByteArrayCodec.writeBytes(description.getBytes(CHARSET), out);
        ByteArrayCodec.writeBytes(languageTag.getBytes(CHARSET), out);
    }

    public boolean accept(PacketVisitor visitor) {
        return visitor.visitHeartbeat(this);
    }

    public String toString() {
        return reasonCode + " " + description;
    }
}
