/*
 * Range request that fixes the name passed to AbstractRangeCommand to a constant byte array and
 * forwards the id, index and length unchanged. That array is built once at class load by encoding
 * ENCODING_NAME with StringTools. Visiting calls handleRange on a RangeEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class RangeCommand extends AbstractRangeCommand {

    public static final String ENCODING_NAME =
            decode(toChars(""));

    /**
     * Declared after ENCODING_NAME because static fields initialize in textual order; if the order
     * were swapped, encode would receive null.
     */
    public static final byte[] ENCODED_NAME =
            StringTools.encode(RangeCommand.ENCODING_NAME,
                    decode(toChars("")));

    public RangeCommand(ServiceContext context, long id, long index, long length) {
        super(context, RangeCommand.ENCODED_NAME, id, index, length);
    }

    /**
     * Unchecked cast: a handler of any other type throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((RangeEventHandler) eventHandler).handleRange(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'T';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\032';
                case 1 -> '@';
                case 2 -> '\001';
                case 3 -> 't';
                default -> 'T';
            };
        }

        return new String(chars).intern();
    }
}
