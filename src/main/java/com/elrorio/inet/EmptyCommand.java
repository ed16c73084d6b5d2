package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Empty message command object.
 */
public final class EmptyCommand extends BaseRequest {


    private static final String NAME = xorDecode(toXorChars(""));

    public EmptyCommand(ServiceContext session) {
        super(session);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReplyHandler2) handler).onReply(this);
    }

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toXorChars(String encrypted) {
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 53);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            switch (i % 5) {
                case 0:
                    pad = 121;
                    break;
                case 1:
                    pad = 85;
                    break;
                case 2:
                    pad = 96;
                    break;
                case 3:
                    pad = 40;
                    break;
                default:
                    pad = 53;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        return decrypted.intern();
    }

}
