package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextResponseCodec implements MessageCodec {

    private static final String[] strings = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return StringValueEvent2.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream os) throws IOException {
        StringValueEvent2 event = (StringValueEvent2) message;

        String prefix = getName();
        ProtocolIO.writeToken(prefix, strings[1], false, false, os);

        String value = event.getValue();
        ProtocolIO.writeToken(value, strings[1], false, true, os);
    }

    public BaseRequest read(ServiceContext ctx, InputStream is) throws IOException {
        String prefix = ProtocolIO.readToken(is, false, strings[1]);

        if (!prefix.equalsIgnoreCase(getName())) {
            return null;
        }

        String value = ProtocolIO.readToken(is, true, strings[1]);

        return new StringValueEvent2(ctx, value);
    }

    private static char[] decodeChars(String masked) {
        char[] maskedChars = masked.toCharArray();

        if (maskedChars.length == 1) {
            maskedChars[0] ^= 124;
        }

        return maskedChars;
    }

    private static String decodeString(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 5;
                    break;
                case 1:
                    maskedChars[i] ^= 121;
                    break;
                case 2:
                    maskedChars[i] ^= 39;
                    break;
                case 3:
                    maskedChars[i] ^= 91;
                    break;
                default:
                    maskedChars[i] ^= 124;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
