package com.elrorio.inet;

import com.elrorio.inet.io.ByteReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a message type that carries an arbitrary array of bytes as its body.
 */
public class DataPacket extends Message implements EventConsumer {
    /**
     * Integer constant reserved for this message type.
     */
    public final static int MESSAGE_TYPE = 0x51;


    /**
     * Reads an instance of this class from the specified input stream.
     * <p/>
     * This method reads as many bytes as the stream reports to be available.
     *
     * @param input input stream to attempt to extract an instance of this class from.
     * @return an instance of this class.
     * @throws IOException if an I/O error occurs.
     */
    public static DataPacket readFrom(InputStream input) throws IOException {
        Assert.notNull(input);
        byte data[] = new byte[input.available()];
        ByteReader.readFully(data, input);
        return new DataPacket(data);
    }


    private final byte[] data;

    /**
     * Initializes a new instance of this class.
     *
     * @param data array of arbitrary bytes representing this message's body.
     */
    public DataPacket(byte[] data) {
        super(MESSAGE_TYPE);
        Assert.notNull(data);
        this.data  = data;
    }

    /**
     * Writes this message's body to the given output stream.
     *
     * @param output output stream to send this message's body to.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        output.write(data);
    }

    /**
     * Reads this message's body.
     *
     * @return this message's body.
     */
    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visitNotice(this);
    }

    @Override
    public String toString() {
        return text;
    }

    private static final String text = fromXorChars(toXorChars(""));

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 37);
        }

        return chars;
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String fromXorChars(char[] chars) {
        int p = 0;
        for (int i = 0, len = chars.length; i < len; i++, p %= 5) {
            switch (p++) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 37);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 43);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 47);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 68);
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ 37);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
