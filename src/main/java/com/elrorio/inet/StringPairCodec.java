/*
 * Text codec for NamedRequestMessage, written as the name, an optional option token and a value
 * token. write emits the option only when StringTools.isValidString accepts it. read takes the
 * name and then two quoted tokens, and builds the message with any null token replaced by an empty
 * string. A name that does not match yields null.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringPairCodec implements MessageCodec {
    private static final String EMPTY = "";
    private static final String[] messages;

    public String getName() {
        return messages[2];
    }

    public Class getMessageClass() {
        return NamedRequestMessage.class;
    }

    public String getHelp() {
        return messages[0];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest def, OutputStream out) throws IOException {
        NamedRequestMessage frm = (NamedRequestMessage)def;
        ProtocolIO.writeToken(this.getName(), messages[1], false, false, out);
        String param = frm.getOption();
        // When isValidString rejects the option, nothing is written for it, and the encoding holds
        // only the name and the value.
        if (StringTools.isValidString(param)) {
            ProtocolIO.writeToken("" + param, messages[1], false, true, out);
        }

        // The value is always written, even when the option was skipped.
        ProtocolIO.writeToken(frm.getValue(), messages[1], false, true, out);
    }

    public BaseRequest read(ServiceContext source, InputStream in) throws IOException {
        // The name is read with readToken, while the next two fields use readQuotedToken; both of
        // those are null-checked below.
        String name = ProtocolIO.readToken(in, false, messages[1]);
        if (!name.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            String param = ProtocolIO.readQuotedToken(in, messages[1]);
            String contents = ProtocolIO.readQuotedToken(in, messages[1]);
            return param != null && param.startsWith("") ? new NamedRequestMessage(source, contents != null ? contents : "", param) : new NamedRequestMessage(source, param != null ? param : "", "");
        }
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 44);
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-byte key.
    private static String decodeString(char[] chars) {
        // The same five-value key cycle by i % 5, so the sixth character reuses the first key
        // value.
        for (int i = 0; chars.length > i; i++) {
            int current = chars[i];
            int sourceId = i % 5;
            int keySeed;
            switch (sourceId) {
                case 0:
                    keySeed = 34;
                    break;
                case 1:
                    keySeed = 114;
                    break;
                case 2:
                    keySeed = 35;
                    break;
                case 3:
                    keySeed = 76;
                    break;
                default:
                    keySeed = 44;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        return (new String(chars)).intern();
    }

    static {
        // Index 2 is the name, 0 the help text, and 1 the argument passed to every token read and
        // write.
        messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
