/*
 * Codec for HostKeyMessage bodies. The layout is a boolean flag, identity bytes, signature bytes
 * and, only when the flag is true, an optional data block. readPacket mirrors writePacket field by
 * field and rebuilds the message with the context, id and header passed in by the caller.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SignatureMessageSerializer implements PacketCodec2 {

    private final static String label = fromXorChars(toXorChars(""));

    public String getName() {
        return label;
    }

    public Class[] getClasses() {
        // Only HostKeyMessage is listed, matching the cast in writePacket.
        return new Class[]{HostKeyMessage.class};
    }

    public void writePacket(CountedMessage message, OutputStream out) throws IOException {
        // Any other CountedMessage type fails here with ClassCastException.
        HostKeyMessage packet = (HostKeyMessage) message;
        // the leading flag tells the reader whether optional data follows
        if (packet.getOptionalData() == null) {
            BooleanValue.writeFlag(false, out);
            ByteArrayCodec.writeBytes(packet.getIdentity(), out);
            ByteArrayCodec.writeBytes(packet.getSignature(), out);
        } else {
            BooleanValue.writeFlag(true, out);
            ByteArrayCodec.writeBytes(packet.getIdentity(), out);
            ByteArrayCodec.writeBytes(packet.getSignature(), out);
            ByteArrayCodec.writeBytes(packet.getOptionalData(), out);
        }
    }

    public CountedMessage readPacket(ServiceContext context, byte[] id, byte[] header, InputStream in) throws IOException {
        boolean flag = BooleanValue.readFlag(in);
        byte[] identity = ByteArrayCodec.readBytes(in);
        byte[] signature = ByteArrayCodec.readBytes(in);
        // A false flag yields null optional data, so a null field survives a write and read round
        // trip. A non-null array, even an empty one, sets the flag and is written out.
        byte[] data = flag ? ByteArrayCodec.readBytes(in) : null;
        return new HostKeyMessage(context, id, header, identity, signature, data);
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 89;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            // The key cycles every five positions: 120, 95, 11, 68, 89.
            buffer[i] ^= (i % 5) == 0 ? 120 : (i % 5) == 1 ? 95 : (i % 5) == 2 ? 11 : (i % 5) == 3 ? 68 : 89;
        }
        return new String(buffer).intern();
    }

}
