/*
 * Maps the parameterless StatusEvent2 message to and from a single name token. write checks the
 * message class and emits the codec name. read takes a token and builds a new StatusEvent2 for the
 * given context only when the token matches. The name, help text, token argument and assertion
 * message all come from the strings table decoded at class load, and isFeature reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Codec for <code>StatusEvent2</code> messages. */
public final class NamedMessageCodec2 implements MessageCodec {
    private static final String[] strings = new String[]
            {decode(toChars("")), decode(toChars("")), decode(toChars("")),
                    decode(toChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return StatusEvent2.class;
    }

    public String getHelp() {
        return strings[3];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        // getClass is compared for equality, so even a subclass of StatusEvent2 fails this check,
        // with strings[2] as the message.
        Assert.areEqual(message.getClass(), getMessageClass(), strings[2]);

        // strings[1] is also passed to readToken, so both directions use the same token argument.
        ProtocolIO.writeToken(getName(), strings[1], false, false, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String name = ProtocolIO.readToken(in, false, strings[1]);
        // The match ignores case; on a mismatch the method returns null instead of throwing, and
        // no message is built.
        if (!name.equalsIgnoreCase(getName())) return null;

        return new StatusEvent2(context);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character array is XORed with 5 here and then with 49 in decode.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 5);
        return chars;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String decode(char[] chars) {
        // The masks repeat every five characters: 49, 111, 89, 79, 5.
        for (int i = 0, j = chars.length; i < j; i++) {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 79;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
