package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextRequestCodec implements MessageCodec {

    private static final String[] strings = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return StringCommand2.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream os) throws IOException {
        StringCommand2 command = (StringCommand2) message;

        String name = getName();
        ProtocolIO.writeToken(name, strings[2], false, false, os);

        String value = command.getValue();
        ProtocolIO.writeToken(value, strings[2], false, true, os);
    }

    public BaseRequest read(ServiceContext ctx, InputStream is) throws IOException {
        String name = ProtocolIO.readToken(is, false, strings[2]);

        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }

        String value = ProtocolIO.readToken(is, true, strings[2]);

        return new StringCommand2(ctx, (value != null) ? value : "");
    }

    private static char[] decodeChars(String masked) {
        char[] maskedChars = masked.toCharArray();

        if (maskedChars.length == 1) {
            maskedChars[0] ^= 121;
        }

        return maskedChars;
    }

    private static String decodeString(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 76;
                    break;
                case 1:
                    maskedChars[i] ^= 58;
                    break;
                case 2:
                    maskedChars[i] ^= 81;
                    break;
                case 3:
                    maskedChars[i] ^= 9;
                    break;
                default:
                    maskedChars[i] ^= 121;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
