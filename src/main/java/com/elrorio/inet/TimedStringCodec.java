/*
 * Text codec for RangeRequest2, encoded as the name, a quoted path, and then start and end
 * numbers; it is flagged as a feature. read accepts zero, one or two numeric tokens after the
 * path. Two tokens give the start and the end, one is taken as the end with no start, and none
 * leave both null. A name that does not match yields null.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimedStringCodec implements MessageCodec {
    private static final String[] messages;

    public String getName() {
        return messages[2];
    }

    public Class getMessageClass() {
        return RangeRequest2.class;
    }

    public String getHelp() {
        return messages[1];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest def, OutputStream out) throws IOException {
        RangeRequest2 msg = (RangeRequest2)def;
        ProtocolIO.writeToken(this.getName(), messages[0], false, false, out);
        // The path alone passes true as the third argument, and read takes it back with
        // readQuotedToken.
        ProtocolIO.writeToken(msg.getPath(), messages[0], true, true, out);
        // Both start and end must be non-null here; calling toString on a null value throws
        // NullPointerException.
        ProtocolIO.writeToken(msg.getStart().toString(), messages[0], false, true, out);
        ProtocolIO.writeToken(msg.getEnd().toString(), messages[0], false, true, out);
    }

    public BaseRequest read(ServiceContext source, InputStream in) throws IOException {
        String name = ProtocolIO.readToken(in, false, messages[0]);
        if (!name.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            String path = ProtocolIO.readQuotedToken(in, messages[0]);
            // Either number token may be null when fewer tokens are present, and the branches
            // below depend on which ones are missing.
            String extent = ProtocolIO.readToken(in, false, messages[0]);
            String token = ProtocolIO.readToken(in, false, messages[0]);
            // Example: tokens 10 and 20 give start 10 and end 20; a lone 20 gives start null and
            // end 20; non-numeric text makes the Long constructor throw NumberFormatException.
            if (null != extent && null != token) {
                return new RangeRequest2(source, path, new Long(extent), new Long(token));
            } else {
                return null != extent ? new RangeRequest2(source, path, null, new Long(extent)) : new RangeRequest2(source, path, null, null);
            }
        }
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 109);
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
                    keySeed = 68;
                    break;
                case 1:
                    keySeed = 71;
                    break;
                case 2:
                    keySeed = 52;
                    break;
                case 3:
                    keySeed = 34;
                    break;
                default:
                    keySeed = 109;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        return (new String(chars)).intern();
    }

    static {
        // Index 2 is the name, 1 the help text, and 0 the argument passed to every token read and
        // write.
        messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
