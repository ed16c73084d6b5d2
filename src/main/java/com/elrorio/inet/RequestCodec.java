package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the key exchange init message (<code>EncryptedConfig</code>): cookie, the ten name lists,
 * the first-packet-follows flag and the reserved word.
 */
public final class RequestCodec implements MessageCodec2 {

    public int getTypeId() {
        return 20;
    }

    public int getMessageId() {
        return getTypeId();
    }

    public Class[] getMessageClasses() {
        return new Class[]{EncryptedConfig.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        encode((EncryptedConfig) message, out);
    }

    public void encode(EncryptedConfig request, OutputStream out) throws IOException {
        out.write(request.getKey());
        ByteArrayCodec.writeBytes(request.getIv(), out);
        ByteArrayCodec.writeBytes(request.getSalt(), out);
        ByteArrayCodec.writeBytes(request.getNonce(), out);
        ByteArrayCodec.writeBytes(request.getDigest(), out);
        ByteArrayCodec.writeBytes(request.getPadding(), out);
        ByteArrayCodec.writeBytes(request.getMac(), out);
        ByteArrayCodec.writeBytes(request.getCounter(), out);
        ByteArrayCodec.writeBytes(request.getChecksum(), out);
        ByteArrayCodec.writeBytes(request.getSeed(), out);
        ByteArrayCodec.writeBytes(request.getTag(), out);
        BooleanValue.writeFlag(request.isEnabled(), out);
        LongCodec.write(request.getTimestamp(), out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        byte[] cookie = new byte[EncryptedConfig.KEY_SIZE];
        IOTools.read(cookie, in);
        byte[][] lists = new byte[10][];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = ByteArrayCodec.readBytes(in);
        }
        boolean follows = BooleanValue.readFlag(in);
        long reserved = LongCodec.read(in);
        return new EncryptedConfig(context, cookie, lists[0], lists[1], lists[2], lists[3], lists[4], lists[5],
                lists[6], lists[7], lists[8], lists[9], follows, reserved);
    }
}
