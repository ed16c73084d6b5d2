/*
 * Text codec for ValueCommand, encoded as the command name followed by one parameter token, and
 * not flagged as a feature. write emits both tokens. read returns null when the first token
 * differs from the name, ignoring case; otherwise it reads the parameter and wraps it in a
 * ValueCommand bound to the source context.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringCodec implements MessageCodec {
    private static final String[] messages;

    public String getName() {
        return messages[1];
    }

    public Class getMessageClass() {
        return ValueCommand.class;
    }

    public String getHelp() {
        return messages[0];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest def, OutputStream out) throws IOException {
        // There is no class assertion here; any type other than ValueCommand fails the cast with
        // ClassCastException.
        ValueCommand msg = (ValueCommand)def;
        ProtocolIO.writeToken(this.getName(), messages[2], false, false, out);
        // The parameter token passes true as its final flag, whereas the name passes false.
        ProtocolIO.writeToken(msg.getParameter(), messages[2], false, true, out);
    }

    public BaseRequest read(ServiceContext source, InputStream in) throws IOException {
        String name = ProtocolIO.readToken(in, false, messages[2]);
        if (!name.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            // Read with the second argument true, unlike the name token, and used as the command's
            // parameter exactly as returned.
            String contents = ProtocolIO.readToken(in, true, messages[2]);
            return new ValueCommand(source, contents);
        }
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 86);
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-byte key.
    private static String decodeString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int current = chars[i];
            int sourceId = i % 5;
            int keySeed;
            switch (sourceId) {
                case 0:
                    keySeed = 97;
                    break;
                case 1:
                    keySeed = 50;
                    break;
                case 2:
                    keySeed = 34;
                    break;
                case 3:
                    keySeed = 39;
                    break;
                default:
                    keySeed = 86;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        return (new String(chars)).intern();
    }

    static {
        // Index 1 is the name, 0 the help text, and 2 the argument passed to every token read and
        // write.
        messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
