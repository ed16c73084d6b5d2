/*
 * Text codec for StringCommand3 that reports itself as a feature. write emits the codec name and
 * then the command's value as two tokens through ProtocolIO, passing strings[1] to each. read
 * takes the first token and returns null unless it equals the name ignoring case; otherwise it
 * reads the value token and builds a StringCommand3 on the given connection.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec2 implements MessageCodec {

    /**
     * Index 0 is the name, index 1 is passed to every token read and write, and index 2 is the
     * help text.
     */
    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Class getMessageClass() {
        return StringCommand3.class;
    }

    @Override
    public String getHelp() {
        return strings[2];
    }

    @Override
    public boolean isFeature() {
        return true;
    }

    @Override
    public void write(BaseRequest message, OutputStream out) throws IOException {
        StringCommand3 stringCommand = (StringCommand3) message;
        ProtocolIO.writeToken(getName(), strings[1], false, false, out);
        // The value token differs from the name token only in its final flag, and read likewise
        // passes true only when reading the value.
        ProtocolIO.writeToken(stringCommand.getValue(), strings[1], false, true, out);
    }

    @Override
    public BaseRequest read(ServiceContext connection, InputStream in) throws IOException {
        String typeName = ProtocolIO.readToken(in, false, strings[1]);
        if (!typeName.equalsIgnoreCase(getName())) {
            // On a mismatched name the result is null, and the name token has already been
            // consumed from the stream.
            return null;
        }

        String value = ProtocolIO.readToken(in, true, strings[1]);
        return new StringCommand3(connection, value);
    }

    private static char[] prepareChars(final String data) {
        char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 10));
        }
        return dataChars;
    }

    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 33;
                    break;
                case 1:
                    c = 64;
                    break;
                case 2:
                    c = 112;
                    break;
                case 3:
                    c = 9;
                    break;
                default:
                    c = 10;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
