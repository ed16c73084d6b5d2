/*
 * Encodes and decodes ConnectedEvent, which carries no fields. write emits only the codec name as
 * a token. read consumes one token and builds an event only if that token matches the name. The
 * label strings are built once at class load through toXorChars and then xorToString.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectedEventCodec implements MessageCodec {
    /**
     * Index 3 is the name, 2 is the help text, 1 is the argument ProtocolIO receives on both write
     * and read, and 0 is the message for the class check.
     */
    private static final String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    public String getName() {
        return labels[3];
    }

    public Class getMessageClass() {
        return ConnectedEvent.class;
    }

    public String getHelp() {
        return labels[2];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream output) throws IOException {
        // The check requires the exact class, so a subclass of ConnectedEvent is rejected as well.
        Assert.areEqual(message.getClass(), this.getMessageClass(), labels[0]);
        ProtocolIO.writeToken(getName(), labels[1], false, false, output);
    }

    public BaseRequest read(ServiceContext context, InputStream input) throws IOException {
        // Matching ignores case, and any other token yields null rather than an exception.
        if (!ProtocolIO.readToken(input, false, labels[1]).equalsIgnoreCase(getName())) {
            return null;
        }
        else {
            return new ConnectedEvent(context);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0019';
        }
        return chars;
    }

    /**
     * Flips each char in place with one of five keys chosen by its index modulo 5, so index 7 uses
     * the key for remainder 2. Interning makes equal results share one instance.
     */
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? '\u0019' : '7') : 'A') : '^') : 'K');
        }
        return new String(chars).intern();
    }
}
