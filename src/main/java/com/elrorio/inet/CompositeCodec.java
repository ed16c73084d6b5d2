/*
 * Serializes FlaggedDataMessage as four consecutive fields: request id, payload bytes, flags and
 * expiry attributes. read consumes them in the same order that write emits them, so changing one
 * side alone breaks the format.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompositeCodec implements MessageCodec4 {
    public int getId() {
        return 3;
    }

    public Class[] getMessageClasses() {
        return new Class[]{FlaggedDataMessage.class};
    }

    public void write(AbstractTimeoutRequest uid, OutputStream out) throws IOException {
        // Any other request type fails here with ClassCastException; getMessageClasses advertises
        // only this class.
        FlaggedDataMessage msg = (FlaggedDataMessage)uid;
        LongCodec.write(msg.getRequestId(), out);
        ByteArrayCodec.write(msg.getPayload(), out);
        // Flags are widened to long for LongCodec and narrowed back with an int cast in read.
        LongCodec.write((long)msg.getFlags(), out);
        FileAttributesCodec.writeAttributes(msg.getExpiry(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext source, InputStream in) throws IOException {
        long seq = LongCodec.read(in);
        byte[] payload = ByteArrayCodec.read(in);
        int flags = (int)LongCodec.read(in);
        FileAttributes2 uid = FileAttributesCodec.readAttributes(in);
        return new FlaggedDataMessage(source, seq, payload, flags, uid);
    }
}
