package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayPacketCodec implements PacketFieldCodec {

    private static final String typeName = decodeString(toXorChars(""));

    public String getName() {
        return typeName;
    }

    public Class[] getMessageClasses() {
        return new Class[]{FileListing.class};
    }


    public void write(CountedMessage message, OutputStream out) throws IOException {
        FileListing packet = (FileListing) message;
        byte[] data = packet.getData();
        ByteArrayCodec.writeBytes(data, out);
    }

    public CountedMessage read(ServiceContext context, long length, boolean b, InputStream in) throws IOException {
        byte[] bytes = ByteArrayCodec.readBytes(in);
        return new FileListing(context, length, b, bytes);
    }

    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ '\u000b');
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char ch = data[i];

            switch (i % 5) {
                case 0:
                    ch ^= 86;
                    // 'V'
                    break;

                case 1:
                    ch ^= 86;
                    // 'V'
                    break;

                case 2:
                    ch ^= 44;
                    // ','
                    break;

                case 3:
                    ch ^= 32;
                    // ' '
                    break;

                default:
                    ch ^= 11;
                    break;
            }

            data[i] = ch;
        }

        return new String(data).intern();
    }
}
