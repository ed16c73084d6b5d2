package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_IGNORE: data that the receiver drops.
 */
public class NoopPacket extends Message implements RecordFilter {
    public static final int CODE = 2;

    private final byte[] data;

    public static NoopPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new NoopPacket(ByteArrayCodec.readBytes(in));
    }

    public NoopPacket(byte[] data) {
        super(CODE);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteArrayCodec.writeBytes(data, out);
    }

    public boolean accept(PacketVisitor visitor) {
        return visitor.visitNoop(this);
    }
}
