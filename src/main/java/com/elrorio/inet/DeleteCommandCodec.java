package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec for the delete command.
 *
 * @see com.elrorio.inet.ValidatedString
 */

public final class DeleteCommandCodec extends AbstractCodec2 {

    private static final byte typeCode = 'D';

    private static final String commandName;
    private static final String charset;

    static {
        String s = decodeString(decodeChars(""));
        commandName = decodeString(decodeChars(""));
        charset = s;
    }

    /**
     * Returns the type code associated with the codec.
     *
     * @return type code associated with the codec.
     */

    @Override
    public byte getTypeId() {
        return typeCode;
    }

    /**
     * Returns class of message associated with the codec.
     *
     * @return class of message associated with the codec.
     *
     * @see ProtocolMarker
     * @see ValidatedString
     */

    @Override
    public Class getMessageClass() {
        return ValidatedString.class;
    }

    /**
     * Reads delete message from the specified input stream. The value is the third space separated token of the
     * line.
     *
     * @param stream
     *              input stream to read from.
     *
     * @return read {@link com.elrorio.inet.ValidatedString} message.
     *
     * @throws IOException
     *              is thrown in case of some errors reading the delete command from the stream
     */

    @Override
    public ProtocolMarker read(InputStream stream) throws IOException {

        String line = readLine(stream);
        String[] tokens = StringTools.split(line, " ", false);

        return new ValidatedString(tokens[2]);
    }

    /**
     * Writes the specified {@link com.elrorio.inet.ValidatedString} message to the specified output stream. The type
     * code is written first.
     *
     * @param message
     *              message to write.
     * @param stream
     *              output stream to write to.
     *
     * @throws IOException
     *              is thrown in case of some errors writing the delete command to the stream
     */

    @Override
    public void write(ProtocolMarker message, OutputStream stream) throws IOException {

        checkClass(message);

        StringBuffer buf = new StringBuffer();

        buf.append('D');
        buf.append(commandName);
        buf.append(" ");
        buf.append(0);
        buf.append(" ");
        buf.append(((ValidatedString) message).getValue());
        buf.append('\n');

        stream.write(buf.toString().getBytes(charset));
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 105;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        for (int ii = 0; ii < chars.length; ii++) {
            int key;
            switch (ii % 5) {
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 79;
                    break;
                case 1:
                    key = 60;
                    break;
                case 4:
                    key = 105;
                    break;
                default:
                    key = 82;
            }

            chars[ii] = (char) (chars[ii] ^ key);
        }

        return new String(chars).intern();
    }
}
