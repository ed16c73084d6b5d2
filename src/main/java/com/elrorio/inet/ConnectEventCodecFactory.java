/*
 * Codec for ConnectEvent, a message with no payload of its own. write emits only the codec's name
 * as a token. read takes one token and builds a ConnectEvent when it matches the name ignoring
 * case; otherwise it returns null. The codec reports itself as not a feature, and its name, help
 * and token argument come from the strings table filled at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectEventCodecFactory implements MessageCodec {

    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public String getName() {
        return ConnectEventCodecFactory.strings[2];
    }

    public Class getMessageClass() {
        return ConnectEvent.class;
    }

    public String getHelp() {
        return ConnectEventCodecFactory.strings[3];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream outputStream)
            throws IOException {
        // Compares the exact runtime class with ConnectEvent.class rather than making an
        // instanceof test, with strings[1] as the failure message.
        Assert.areEqual(message.getClass(), this.getMessageClass(),
                ConnectEventCodecFactory.strings[1]);
        // Both flags are false and strings[0] is the extra argument; read passes the same
        // strings[0] so the two sides agree.
        ProtocolIO.writeToken(this.getName(), ConnectEventCodecFactory.strings[0], false, false, outputStream);
    }

    public BaseRequest read(ServiceContext context, InputStream inputStream)
            throws IOException {
        String code = ProtocolIO.readToken(inputStream, false, ConnectEventCodecFactory.strings[0]);
        // A mismatch is reported by returning null rather than by throwing, so the caller can try
        // other codecs or treat the input as unknown.
        if (!code.equalsIgnoreCase(this.getName())) {
            return null;
        }
        return new ConnectEvent(context);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'H';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'L';
                case 1 -> '\005';
                case 2 -> '[';
                case 3 -> 'Z';
                default -> 'H';
            };
        }

        return new String(chars).intern();
    }
}
