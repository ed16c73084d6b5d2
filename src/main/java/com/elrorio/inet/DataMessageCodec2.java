/*
 * Writes and reads DualDataPacket messages under type id 4: first a flag, then two byte arrays, in
 * the same order in both directions.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message codec for the <code>DualDataPacket</code> type.
 */
public final class DataMessageCodec2 implements MessageCodec2 {
    public int getTypeId() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[]{DualDataPacket.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        DualDataPacket packet = (DualDataPacket) message;
        // This field order must match readMessage exactly, because the reader takes the flag first
        // and then the two arrays, with no markers between them.
        BooleanValue.writeFlag(packet.getFlag(), out);
        ByteArrayCodec.write(packet.getFirst(), out);
        ByteArrayCodec.write(packet.getSecond(), out);
    }

    public CountedMessage readMessage(ServiceContext connection, InputStream in) throws IOException {
        boolean flag = BooleanValue.readFlag(in);
        byte[] first = ByteArrayCodec.read(in);
        byte[] second = ByteArrayCodec.read(in);
        // The connection is not part of the stream; the caller supplies it.
        return new DualDataPacket(connection, flag, first, second);
    }
}
