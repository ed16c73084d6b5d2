/*
 * Timed request that names a FileAttributes2 target. The timeout is passed to
 * AbstractTimeoutRequest, and only the target is null-checked here. The parameter text is built
 * from two labels, the timeout and the target's string form, and the request dispatches itself to
 * ResultHandler3.onResult.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Targeted command object.
 */
public class TargetedCommand extends AbstractTimeoutRequest {

    private final FileAttributes2 target;
    /**
     * Index 0 is the name; indexes 2 and 1 prefix the timeout and the target in the parameter
     * text.
     */
    private static final String[] LABELS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public TargetedCommand(ServiceContext session, long timeout, FileAttributes2 target) {
        // The timeout goes to the superclass without being checked here.
        super(session, timeout);

        Assert.notNull(target);
        this.target = target;
    }

    public FileAttributes2 getTarget() {
        return target;
    }

    @Override
    public String getName() {
        return LABELS[0];
    }

    @Override
    public String getParametersString() {
        // The target appears through string concatenation, so the text comes from its toString.
        return LABELS[2] + timeout + LABELS[1] + target + "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResultHandler3) handler).onResult(this);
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
            charArray[0] = (char) ((int) charArray[0] ^ 14);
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
            // Pads repeat every five characters; for example, index 2 uses the case 2 value.
            switch (i % 5) {
                case 0:
                    pad = 41;
                    break;
                case 1:
                    pad = 57;
                    break;
                case 2:
                    pad = 55;
                    break;
                case 3:
                    pad = 59;
                    break;
                default:
                    pad = 14;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // Interned, so equal labels share one instance.
        return decrypted.intern();
    }

}
