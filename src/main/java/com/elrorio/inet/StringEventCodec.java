/*
 * Text codec that writes and reads a StringEvent as two tokens, the command name followed by the
 * event's target, each using the strings[0] delimiter. read compares the first token with
 * getName() ignoring case and returns null on a mismatch. Otherwise it reads the value token and
 * wraps it in a StringEvent bound to the given context. The name, help text and delimiter come
 * from a strings table decoded at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of a {@link StringEvent} event.
 *
 * @see StringEvent
 */
public final class StringEventCodec implements MessageCodec {
    /**
     * Index 0 is the token delimiter, 1 the help text and 2 the command name.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return StringEvent.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream output) throws IOException {
        StringEvent event = (StringEvent) message;
        ProtocolIO.writeToken(getName(), strings[0], false, false, output);
        ProtocolIO.writeToken(event.getTarget(), strings[0], false, true, output);
    }

    public BaseRequest read(ServiceContext context, InputStream input) throws IOException {
        // The first token has been consumed from the input even when the name does not match and
        // null is returned.
        if (!ProtocolIO.readToken(input, false, strings[0]).equalsIgnoreCase(getName())) {
            return null;
        } else {
            String value = ProtocolIO.readToken(input, true, strings[0]);
            // A missing value token becomes an empty string, so the StringEvent is never built
            // with a null value.
            if (value == null) {
                value = "";
            }
            return new StringEvent(context, value);
        }
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        // Only a one-char input is XORed here before xorDecode.
        if (value.length == 1) {
            value[0] ^= 56;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String xorDecode(char[] value) {
        int length = value.length;

        for (int i = 0; i < length; i++) {
            int key = switch (i % 5) {
                case 0 -> 74;
                case 1 -> 62;
                case 2 -> 26;
                case 3 -> 119;
                default -> 56;
            };

            // Each char is XORed in place with the key for its index mod 5.
            value[i] = (char) (value[i] ^ key);
            length = value.length;
        }

        return new String(value).intern();
    }
}
