/*
 * Codec for NoParamsCommand, which is written and read as its name token alone, with no
 * parameters. write checks that the message has exactly the expected class and then writes the
 * name token. read takes one token and builds a new NoParamsCommand only when the token equals the
 * name, ignoring case; otherwise it returns null.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoParamsCommandCodec implements MessageCodec {

    private static final String[] strings;

    static {
        String[] s = new String[4];
        s[0] = xorDecode(xorChars(""));
        s[1] = xorDecode(xorChars(""));
        s[2] = xorDecode(xorChars(""));
        s[3] = xorDecode(xorChars(""));
        strings = s;
    }

    public String getName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return NoParamsCommand.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream fileOutputStream) throws IOException {
        // The classes are compared exactly, so even a subclass of NoParamsCommand is rejected,
        // with strings[3] as the message.
        Assert.areEqual(message.getClass(), getMessageClass(), strings[3]);
        // The same strings[2] constant is given to readToken in read, which keeps writing and
        // reading symmetric.
        ProtocolIO.writeToken(getName(), strings[2], false, false, fileOutputStream);
    }

    public BaseRequest read(ServiceContext context, InputStream fileInputStream) throws IOException {
        String type = ProtocolIO.readToken(fileInputStream, true, strings[2]);
        // For example, the name in lower case still matches. Any other token returns null after
        // the token has already been read from the stream.
        if (!type.equalsIgnoreCase(getName())) {
            return null;
        }
        return new NoParamsCommand(context);
    }

    /**
     * Only a one-character input is altered, by XOR with 48.
     */
    private static char[] xorChars(String original) {
        char[] cs = original.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 48);
        }
        return cs;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String xorDecode(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 48;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        return new String(encrypted).intern();
    }
}
