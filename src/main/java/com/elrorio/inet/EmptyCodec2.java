/*
 * Translates a command that carries no argument. write emits only the name token, and read turns a
 * matching name token into a DisconnectEvent tied to the given ServiceContext. The text comes from
 * a static table that toXorChars and xorDecode fill once at class load. read and write share
 * getName() and strings[0], so both directions use the same keyword and the same ProtocolIO
 * argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCodec2 implements MessageCodec {
    /**
     * Index 3 is the name, 1 the help text, 2 the text given to Assert.areEqual, and 0 the string
     * passed to every ProtocolIO call.
     */
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public String getName() {
        return strings[3];
    }

    public Class getMessageClass() {
        return DisconnectEvent.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream outputStream) throws IOException {
        // Compares the exact runtime class, so a subclass of DisconnectEvent does not equal
        // getMessageClass().
        Assert.areEqual(message.getClass(), getMessageClass(), strings[2]);
        ProtocolIO.writeToken(getName(), strings[0], false, false, outputStream);
    }

    public BaseRequest read(ServiceContext context, InputStream inputStream) throws IOException {
        String command = ProtocolIO.readToken(inputStream, false, strings[0]);
        // The keyword match ignores case. Any other command yields null, after its token has
        // already been read from the stream.
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }
        return new DisconnectEvent(context);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2A);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] copy = chars;
        for (int i = 0, length = copy.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x6E;
                    break;
                case 1:
                    mask = 0x4;
                    break;
                case 2:
                    mask = 0x7A;
                    break;
                case 3:
                    mask = 0x9;
                    break;
                default:
                    mask = 0x2A;
                    break;
            }
            copy[i] = (char) (copy[i] ^ mask);
        }
        return new String(copy).intern();
    }
}
