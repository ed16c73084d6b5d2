/*
 * Codec for a message with no fields, tied to RequestEvent and not marked as a feature. write
 * checks that the message's exact class is RequestEvent and then writes only the name token. read
 * reads one token and returns a new RequestEvent when that token matches the name, ignoring case;
 * otherwise it returns null. Both directions pass LABELS[0] as the second token argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Empty message codec.
 */
public final class EmptyCodec implements MessageCodec {


    /**
     * Label texts are built at class load. Index 2 is the name, index 1 the help text, index 3 the
     * assertion message, and index 0 is passed to every token call.
     */
    private static final String[] LABELS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public String getName() {
        return LABELS[2];
    }

    public Class getMessageClass() {
        return RequestEvent.class;
    }

    public String getHelp() {
        return LABELS[1];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream os) throws IOException {
        // The classes must be equal exactly, so a subclass of RequestEvent fails this assertion.
        Assert.areEqual(message.getClass(), getMessageClass(), LABELS[3]);

        // Only the name is written; the message carries no data to encode.
        ProtocolIO.writeToken(getName(), LABELS[0], false, false, os);
    }

    public BaseRequest read(ServiceContext session, InputStream is) throws IOException {
        // The same LABELS[0] argument is used here as in write, keeping reading and writing
        // paired.
        String tag = ProtocolIO.readToken(is, false, LABELS[0]);

        // A mismatch returns null instead of throwing.
        if (!tag.equalsIgnoreCase(getName())) {
            return null;
        }

        // The new request is bound to the session passed in, not to the original message.
        return new RequestEvent(session);
    }

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toXorChars(String encrypted) {
        // A one-character input is XORed with the value the decoder uses at positions 4, 9 and so
        // on.
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 124);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        // Decodes in place; the array returned by toXorChars is overwritten.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // The pad is chosen by index mod 5; for example, index 5 uses the case 0 value.
            switch (i % 5) {
                case 0:
                    pad = 108;
                    break;
                case 1:
                    pad = 36;
                    break;
                case 2:
                    pad = 41;
                    break;
                case 3:
                    pad = 7;
                    break;
                default:
                    pad = 124;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // Interning makes equal labels share one instance.
        return decrypted.intern();
    }

}
