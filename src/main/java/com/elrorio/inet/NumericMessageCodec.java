/*
 * Encodes and decodes one protocol message carrying a size, as a name token followed by the size
 * as decimal text. read checks the name without regard to case and returns null when the first
 * token is a different name. isFeature reports false for this message.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NumericMessageCodec implements MessageCodec {

    public String getName() {
        return encodedNames[2];
    }

    public Class getMessageClass() {
        return SizeRequest.class;
    }

    public String getHelp() {
        return encodedNames[1];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream stream) throws IOException {
        SizeRequest sizeMessage = (SizeRequest) message;
        ProtocolIO.writeToken(getName(), encodedNames[0], false, false, stream);
        // The size is written with Long.toString, so negative values keep their minus sign.
        ProtocolIO.writeToken(Long.toString(sizeMessage.getSize()),
                encodedNames[0], false, true, stream);
    }

    public BaseRequest read(ServiceContext context, InputStream stream) throws IOException {
        String codec = ProtocolIO.readToken(stream, false, encodedNames[0]);
        if (codec.equalsIgnoreCase(getName())) {
            // A missing or non-numeric size token makes Long.parseLong throw
            // NumberFormatException.
            long size = Long.parseLong(ProtocolIO.readToken(stream, true, encodedNames[0]));
            return new SizeRequest(context, size);
        } else {
            return null;
        }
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
            scrambledChars[0] ^= 0x19;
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
                    scrambledChars[i] ^= 0xb;
                    break;

                case 1:
                    scrambledChars[i] ^= 0x32;
                    break;

                case 2:
                    scrambledChars[i] ^= 0x77;
                    break;

                case 3:
                    scrambledChars[i] ^= 0x63;
                    break;

                default:
                    scrambledChars[i] ^= 0x19;
                    break;
            }

        return new String(scrambledChars).intern();
    }
}
