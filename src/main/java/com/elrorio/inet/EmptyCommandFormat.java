/*
 * Codec for EmptyCommand, which is encoded as just its name token. write asserts that the
 * request's exact class is EmptyCommand before writing that token. read reads one token and
 * returns a new EmptyCommand for the context only on a case-insensitive name match. The name, help
 * and token arguments are fixed strings built at class load by toChars and decode.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCommandFormat implements MessageCodec {

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return EmptyCommand.class;
    }

    public String getHelp() {
        return strings[3];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(final BaseRequest response, final OutputStream out) throws IOException {
        // An exact class comparison, so a subclass instance fails this check too.
        Assert.areEqual(response.getClass(), getMessageClass(), strings[2]);
        ProtocolIO.writeToken(getName(), strings[1], false, false, out);
    }

    public BaseRequest read(final ServiceContext context, final InputStream in) throws IOException {
        final String name = ProtocolIO.readToken(in, false, strings[1]);
        // A mismatch returns null rather than throwing, so callers must check for null.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new EmptyCommand(context);
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            // The five keys cycle by index: positions 0 and 5 share the first key, 1 and 6 the
            // second, and so on.
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 0x75;
                case 1 -> 0x2b;
                case 2 -> 0x79;
                case 3 -> 0x52;
                default -> 0x49;
            };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        // Only a string of length one is pre-XORed, with the key decode applies at index 4; any
        // other length passes through.
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }
}
