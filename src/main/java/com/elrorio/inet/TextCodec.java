/*
 * Codec for ConnectionEvent that is marked as a feature. write sends the name token and then the
 * event's value, and read reads them back in the same order. The value token uses true where the
 * name token uses false, in the fourth argument of writeToken and the second of readToken, so the
 * two tokens are handled differently. Both directions pass LABELS[0] as the shared token argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text codec.
 */
public final class TextCodec implements MessageCodec {

    /**
     * Index 1 is the name, index 2 the help text, and index 0 is passed to every token call.
     */
    private static final String[] LABELS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public String getName() {
        return LABELS[1];
    }

    public Class getMessageClass() {
        return ConnectionEvent.class;
    }

    public String getHelp() {
        return LABELS[2];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream os) throws IOException {
        // Unlike the assertion-based codecs, a message of another type fails here with
        // ClassCastException.
        ConnectionEvent event = (ConnectionEvent) message;
        ProtocolIO.writeToken(getName(), LABELS[0], false, false, os);
        // The value is written with the last flag set, unlike the name token above.
        ProtocolIO.writeToken(event.getValue(), LABELS[0], false, true, os);
    }

    public BaseRequest read(ServiceContext session, InputStream is) throws IOException {
        String tag = ProtocolIO.readToken(is, false, LABELS[0]);

        // On a mismatch, null is returned before the value token is read.
        if (!tag.equalsIgnoreCase(getName())) {
            return null;
        }

        // Reads the value with the flag set to true, matching the flag used for it in write.
        String value = ProtocolIO.readToken(is, true, LABELS[0]);
        return new ConnectionEvent(session, value);
    }

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toXorChars(String encrypted) {
        // A one-character input gets one extra XOR with the decoder's position-4 value.
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 12);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        // Overwrites the given array in place.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // The pad is chosen by index mod 5; for example, index 10 uses the case 0 value.
            switch (i % 5) {
                case 0:
                    pad = 48;
                    break;
                case 1:
                    pad = 36;
                    break;
                case 2:
                    pad = 18;
                    break;
                case 3:
                    pad = 107;
                    break;
                default:
                    pad = 12;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // Interned, so equal labels are one object.
        return decrypted.intern();
    }

}
