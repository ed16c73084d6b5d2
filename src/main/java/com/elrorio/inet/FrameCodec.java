package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FrameCodec implements MessageCodec {

    private static final String[] messages = {
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars("")),
    };

    public String getName() {
        return messages[0];
    }

    public Class getMessageClass() {
        return StringMessage.class;
    }

    public String getHelp() {
        return messages[2];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        StringMessage m = (StringMessage) message;
        ProtocolIO.writeToken(getName(), messages[1], false, false, out);
        ProtocolIO.writeToken(m.getText(), messages[1], false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String name = ProtocolIO.readToken(in, false, messages[1]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = ProtocolIO.readToken(in, true, messages[1]);
        return new StringMessage(context, text);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 65;
        }
        return chars;
    }

    private static String decodeXorText(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 65;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
