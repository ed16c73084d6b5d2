package com.elrorio.inet;

import com.elrorio.inet.command.Message;
import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec implements MessageCodec {
    private static final String[] labels = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    public String getCommand() {
        return labels[1];
    }

    public Class getMessageClass() {
        return TextMessage4.class;
    }

    public String getDescription() {
        return labels[2];
    }

    public boolean hasData() {
        return false;
    }

    public void write(Message message, OutputStream output) throws IOException {
        TextMessage4 text = (TextMessage4)message;
        ProtocolIO.writeToken(getCommand(), labels[0], false, false, output);
        ProtocolIO.writeToken(text.getValue(), labels[0], false, true, output);
    }

    public Message read(ServiceContext context, InputStream in) throws IOException {
        if (!ProtocolIO.readToken(in, false, labels[0]).equalsIgnoreCase(getCommand())) {
            return null;
        }
        else {
            String value = ProtocolIO.readToken(in, true, labels[0]);
            return new TextMessage4(context, value);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'o';
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 'o' : '{') : 'g') : '$') : '\u0019');
        }
        return new String(chars).intern();
    }
}
