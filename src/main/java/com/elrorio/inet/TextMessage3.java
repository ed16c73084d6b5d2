/*
 * Timed request that carries text as bytes, encoded by StringTools with strings[1]. It can be
 * built from raw bytes with an explicit timeout, or from a String with the timeout given by
 * timeoutFor(context). getText decodes the bytes with the same second argument. Handlers receive
 * it via DataEventHandler2.onData.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextMessage3 extends AbstractTimeoutRequest {

    private final byte[] data;
    private static final String[] strings = new String[]{decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public TextMessage3(final ServiceContext context, final long timeout, final byte[] data) {
        super(context, timeout);
        // Null data is rejected. The array is kept by reference, so later changes by the caller
        // show through getData and getText.
        Assert.notNull(data);
        this.data = data;
    }

    public TextMessage3(final ServiceContext context, final String message) {
        // Encoding here and decoding in getText use the same strings[1] argument.
        this(context, timeoutFor(context), StringTools.encode(message, strings[1]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[1]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Decodes data on every call, so the output follows the current bytes: strings[3], the
        // timeout, strings[2], then the text.
        return strings[3] + timeout + strings[2] + getText();
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((DataEventHandler2) handler).onData(this);
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            // Each char is XORed with a key chosen by its index modulo 5; for example, index 9
            // uses the default key.
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 0x7f;
                case 1 -> 0x45;
                case 2 -> 0x7a;
                case 3 -> 0x30;
                default -> 0x6a;
            };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }
}
