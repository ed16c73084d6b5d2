/*
 * Encodes and decodes StringParamEvent as two tokens: the codec name followed by the event's
 * value. On read, the event is built only when the first token matches the name. In labels, index
 * 2 is the name, 1 is the help text, and 0 is the argument passed to every ProtocolIO call.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringParamEventCodec implements MessageCodec {
    private static final String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    public String getName() {
        return labels[2];
    }

    public Class getMessageClass() {
        return StringParamEvent.class;
    }

    public String getHelp() {
        return labels[1];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest m, OutputStream output) throws IOException {
        // A message of any other type fails here with ClassCastException before anything is
        // written.
        StringParamEvent event = (StringParamEvent)m;
        ProtocolIO.writeToken(getName(), labels[0], false, false, output);
        // Unlike the name, the value is written with the last flag set to true and read back with
        // the readToken flag set to true, so both sides must change together.
        ProtocolIO.writeToken(event.getValue(), labels[0], false, true, output);
    }

    public BaseRequest read(ServiceContext context, InputStream input) throws IOException {
        // Matching ignores case, and a mismatch returns null without reading the value token.
        if (!ProtocolIO.readToken(input, false, labels[0]).equalsIgnoreCase(getName())) {
            return null;
        }
        else {
            String value = ProtocolIO.readToken(input, true, labels[0]);
            return new StringParamEvent(context, value);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '!';
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? '!' : '\n') : '\u0011') : 'D') : 'j');
        }
        return new String(chars).intern();
    }
}
