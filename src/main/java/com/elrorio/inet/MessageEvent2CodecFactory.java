/*
 * Codec for MessageEvent2, a message with no payload of its own. write emits only the codec's name
 * as a token. read takes one token and builds a MessageEvent2 when it matches the name ignoring
 * case; otherwise it returns null. The codec reports itself as a feature, and its help, name,
 * token argument and assertion message come from the strings table at indexes 0 to 3.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageEvent2CodecFactory implements MessageCodec {

    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public String getName() {
        return MessageEvent2CodecFactory.strings[1];
    }

    public Class getMessageClass() {
        return MessageEvent2.class;
    }

    public String getHelp() {
        return MessageEvent2CodecFactory.strings[0];
    }

    public boolean isFeature() {
        // Returns true; nothing else in this codec depends on the flag.
        return true;
    }

    public void write(BaseRequest message,
                      OutputStream outputStream)
            throws IOException {
        // Compares the exact runtime class with MessageEvent2.class rather than making an
        // instanceof test, with strings[3] as the failure message.
        Assert.areEqual(message.getClass(),
                this.getMessageClass(),
                MessageEvent2CodecFactory.strings[3]);
        // strings[2] and both false flags are the same settings read uses, so a token written here
        // can be read back by this codec.
        ProtocolIO.writeToken(this.getName(),
                MessageEvent2CodecFactory.strings[2],
                false,
                false,
                outputStream);
    }

    public BaseRequest read(ServiceContext context,
                        InputStream inputStream)
            throws IOException {
        String code = ProtocolIO.readToken(inputStream,
                false,
                MessageEvent2CodecFactory.strings[2]);
        // A mismatch is reported by returning null rather than by throwing, leaving the caller to
        // decide what an unrecognised token means.
        if (!code.equalsIgnoreCase(this.getName())) {
            return null;
        }
        return new MessageEvent2(context);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '3';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'j';
                case 1 -> '\025';
                case 2 -> '\035';
                case 3 -> ':';
                default -> '3';
            };
        }

        return new String(chars).intern();
    }
}
