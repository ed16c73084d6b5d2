package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message of a type the reader has no class for: its type, its payload and the sequence number
 * of the packet it came in (which an unimplemented-message reply names).
 */
public class DataMessage2 extends Message {

    private final byte[] payload;
    private long number;

    public DataMessage2(int type, byte[] payload) {
        super(type);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The sequence number of the packet.
     */
    public long getNumber() {
        return number;
    }

    @Override
    public void setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);
        number = timestamp;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(payload);
    }
}
