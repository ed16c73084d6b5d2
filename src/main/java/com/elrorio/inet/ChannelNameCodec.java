/*
 * Text codec for a command that carries one string parameter. write emits the command name token
 * and then the parameter token, both using the strings[0] delimiter. read consumes the first token
 * and compares it with getName() ignoring case. On a mismatch it returns null; otherwise it builds
 * a StringParameterCommand from the next token. getName and getHelp return entries of a strings
 * table decoded at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelNameCodec implements MessageCodec {
    /**
     * Index 0 is the token delimiter, 1 the command name and 2 the help text.
     */
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    public String getName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return StringParameterCommand.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream output) throws IOException {
        StringParameterCommand payload = (StringParameterCommand) message;

        ProtocolIO.writeToken(getName(), strings[0], false, false, output);
        ProtocolIO.writeToken(payload.getParameter(), strings[0], false, true, output);
    }

    public BaseRequest read(ServiceContext context, InputStream input) throws IOException {
        // The name comparison ignores case, so any casing of the command word is accepted; the
        // first token has been read from the stream even when null is returned.
        if (!ProtocolIO.readToken(input, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        } else {
            String parameter = ProtocolIO.readToken(input, true, strings[0]);

            return new StringParameterCommand(context, parameter);
        }
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        // Only a one-char input is XORed here; longer input is handled only by decode.
        if (value.length == 1) {
            value[0] ^= 59;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String decode(char[] value) {
        int length = value.length;

        for (int j = 0; j < length; j++) {
            int key = switch (j % 5) {
                case 0 -> 56;
                case 1 -> 29;
                case 2 -> 57;
                case 3 -> 77;
                default -> 59;
            };

            // Each char is XORed in place with the key for its index mod 5, so index 5 reuses the
            // key of index 0.
            value[j] = (char) (value[j] ^ key);
            length = value.length;
        }

        return new String(value).intern();
    }
}
