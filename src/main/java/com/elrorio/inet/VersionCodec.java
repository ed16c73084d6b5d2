/*
 * Codec for EncodedMessage that is marked as a feature. write sends the name token and then the
 * payload as a string produced by PayloadStrings.encode. read checks the name, ignoring case,
 * reads the next token and turns it back into a payload with PayloadStrings.decode. Both
 * directions pass LABELS[1] as the shared token argument, and the payload token uses true where
 * the name token uses false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encoded message codec.
 */
public final class VersionCodec implements MessageCodec {

    /**
     * Index 0 is the name, index 2 the help text, and index 1 is passed to every token call.
     */
    private static final String[] LABELS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public String getName() {
        return LABELS[0];
    }

    public Class getMessageClass() {
        return EncodedMessage.class;
    }

    public String getHelp() {
        return LABELS[2];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream os) throws IOException {
        // A message of another type fails here with ClassCastException, since there is no prior
        // class check.
        EncodedMessage encodedMessage = (EncodedMessage) message;

        ProtocolIO.writeToken(getName(), LABELS[1], false, false, os);
        // The payload travels as text, so its binary form must survive PayloadStrings.encode and
        // be restored by decode.
        ProtocolIO.writeToken(PayloadStrings.encode(encodedMessage.getPayload()), LABELS[1], false, true, os);
    }

    public BaseRequest read(ServiceContext session, InputStream is) throws IOException {
        String tag = ProtocolIO.readToken(is, false, LABELS[1]);

        // On a mismatch, null is returned and no payload token is read.
        if (!tag.equalsIgnoreCase(getName())) {
            return null;
        }

        // Reads the payload token with the flag set to true, mirroring the flag used in write.
        String encodedPayload = ProtocolIO.readToken(is, true, LABELS[1]);
        EncodedPayload payload = PayloadStrings.decode(encodedPayload);

        return new EncodedMessage(session, payload);
    }

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toXorChars(String encrypted) {
        // A one-character input is XORed with the decoder's position-4 value.
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 112);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        // Decodes in place in the given array.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // The pad is index mod 5; for example, index 1 uses the case 1 value.
            switch (i % 5) {
                case 0:
                    pad = 73;
                    break;
                case 1:
                    pad = 110;
                    break;
                case 2:
                    pad = 124;
                    break;
                case 3:
                    pad = 3;
                    break;
                default:
                    pad = 112;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // Interning makes equal labels share one instance.
        return decrypted.intern();
    }

}
