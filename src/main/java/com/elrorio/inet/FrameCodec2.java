package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FrameCodec2 implements MessageCodec {

    private static final String[] messages = {
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars(""))
    };

    public String getName() {
        return messages[2];
    }

    public Class getMessageClass() {
        return NamedRequest.class;
    }

    public String getHelp() {
        return messages[1];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        NamedRequest m = (NamedRequest) message;
        ProtocolIO.writeToken(getName(), messages[0], false, false, out);
        ProtocolIO.writeToken(m.getValue(), messages[0], false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String name = ProtocolIO.readToken(in, false, messages[0]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String value = ProtocolIO.readToken(in, true, messages[0]);
        return new NamedRequest(context, value);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String decodeXorText(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 5;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
