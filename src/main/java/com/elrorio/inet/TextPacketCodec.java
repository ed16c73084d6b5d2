/*
 * Codec with id 0xD that writes a TextPacket as its timeout followed by its data bytes, and reads
 * those two fields back in the same order to rebuild a TextPacket on the given connection.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for TextPacket messages.
 */
public class TextPacketCodec implements MessageCodec4 {

    public int getId() {
        return 0xD;
    }

    public Class[] getMessageClasses() {
        return new Class[]{
                TextPacket.class
        };
    }

    public void write(AbstractTimeoutRequest command, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other request type.
        TextPacket request = (TextPacket) command;

        LongCodec.write(request.getTimeout(), out);
        ByteArrayCodec.write(request.getData(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext connection, InputStream in) throws IOException {
        long timeout = LongCodec.readLong(in);
        byte[] data = ByteArrayCodec.read(in);
        return new TextPacket(connection, timeout, data);
    }

}
