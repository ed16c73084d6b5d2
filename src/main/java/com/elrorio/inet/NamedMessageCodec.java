/*
 * Encodes and decodes one protocol message carrying a single text value, as a name token followed
 * by the value token. read checks the name without regard to case and returns null when the first
 * token is a different name. A missing value becomes an empty string. isFeature reports true for
 * this message.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedMessageCodec implements MessageCodec {

    public String getName() {
        return encodedNames[2];
    }

    public Class getMessageClass() {
        return NamedMessage.class;
    }

    public String getHelp() {
        return encodedNames[1];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream stream)
            throws IOException {
        NamedMessage namedMessage = (NamedMessage) message;
        ProtocolIO.writeToken(getName(), encodedNames[0], false, false, stream);
        ProtocolIO.writeToken(namedMessage.getValue(),
                encodedNames[0], false, true, stream);
    }

    public BaseRequest read(ServiceContext context, InputStream stream)
            throws IOException {
        String message = ProtocolIO.readToken(stream, false, encodedNames[0]);
        if (message.equalsIgnoreCase(getName())) {
            String value = ProtocolIO.readToken(stream, true, encodedNames[0]);
            if (value == null)
                value = "";
            // A null value token is stored as an empty string, so a NamedMessage never holds null.
            return new NamedMessage(context, value);
        }
        // A different name yields null, not an exception.
        return null;
    }

    private static final String[] encodedNames = {
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars(""))
    };

    private static char[] scrambleChars(String name) {
        char scrambledChars[] = name.toCharArray();
        int len = scrambledChars.length;
        if (len == 1)
            scrambledChars[0] ^= 0x39;
        return scrambledChars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String unscrambleString(char scrambledChars[]) {
        int len = scrambledChars.length;
        for (int i = 0; len > i; ++i)
            switch (i % 5) {
                case 0:
                    scrambledChars[i] ^= 0x1e;
                    break;

                case 1:
                    scrambledChars[i] ^= 0x9;
                    break;

                case 2:
                    scrambledChars[i] ^= 0x7d;
                    break;

                case 3:
                    scrambledChars[i] ^= 0x78;
                    break;

                default:
                    scrambledChars[i] ^= 0x39;
                    break;
            }

        return new String(scrambledChars).intern();
    }
}
