/*
 * Counted message that holds a block of bytes. It can also be built from a String, which
 * StringTools.encode converts using LABELS[3], and getText decodes the bytes with that same
 * LABELS[3] argument. The parameter text shows the inherited count and the decoded text, and the
 * message dispatches itself to TextCommandHandler.handleCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Text command.
 */
public final class TextCommand extends CountedMessage {

    /**
     * Stored by reference and returned as is by getData, so callers share this array.
     */
    private final byte[] data;
    /**
     * Index 2 is the name, indexes 0 and 1 are parameter prefixes, and index 3 is the argument
     * passed to both encode and decode.
     */
    private static final String[] LABELS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public TextCommand(ServiceContext session, byte[] data) {
        super(session);

        Assert.notNull(data);
        this.data = data;
    }

    public TextCommand(ServiceContext session, String data) {
        // The string is encoded before the byte constructor's null check runs on the result.
        this(session, StringTools.encode(data, LABELS[3]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        // Decodes again on every call; nothing is cached.
        return StringTools.decode(data, LABELS[3]);
    }

    @Override
    public String getName() {
        return LABELS[2];
    }

    @Override
    public String getParametersString() {
        // Builds the text from a fresh decode of the whole byte block.
        return LABELS[0] + count + LABELS[1] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TextCommandHandler) handler).handleCommand(this);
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
            charArray[0] = (char) ((int) charArray[0] ^ 9);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        // Decodes in place.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // Pads repeat every five characters; for example, index 4 takes the default value.
            switch (i % 5) {
                case 0:
                    pad = 118;
                    break;
                case 1:
                    pad = 109;
                    break;
                case 2:
                    pad = 77;
                    break;
                case 3:
                    pad = 104;
                    break;
                default:
                    pad = 9;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // The interned result is shared by equal strings.
        return decrypted.intern();
    }

}
