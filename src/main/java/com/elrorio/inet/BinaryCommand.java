/*
 * Timed request that carries an opaque byte payload. Its parameter text shows the timeout and the
 * payload as hex through HexFormat, and visiting dispatches to visitBinaryCommand on a
 * VisitBinaryCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryCommand extends AbstractTimeoutRequest {

    private final byte[] data;

    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public BinaryCommand(ServiceContext context,
                         long timeout,
                         byte[] data) {
        super(context, timeout);
        // Null payloads are rejected; the array is stored and later returned by getData without
        // copying.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getName() {
        return BinaryCommand.strings[2];
    }

    public String getParametersString() {
        // A new HexFormat is made on each call, so the hex text is rebuilt every time and not
        // cached.
        return BinaryCommand.strings[0] + this.timeout +
                BinaryCommand.strings[1] +
                new HexFormat().format(this.data);
    }

    /**
     * Unchecked cast: a handler of any other type throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((VisitBinaryCommandHandler) eventHandler).visitBinaryCommand(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '`';
                case 1 -> 'h';
                case 2 -> 'Z';
                case 3 -> '{';
                default -> 7;
            };
        }

        return new String(chars).intern();
    }
}
