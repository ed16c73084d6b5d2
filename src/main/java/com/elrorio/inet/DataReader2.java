package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads length-prefixed data from a stream through a DataInputStream.
 *
 */
public class DataReader2 {

    private static final String errorMessage;

    private static final String charsetName;

    static {
        errorMessage = unscrambleString(scrambleChars(""));
        charsetName = unscrambleString(scrambleChars(""));
    }

    private final DataInputStream input;

    /**
     * Creates a new DataReader for the specified InputStream.
     *
     * @param inputStream the input stream to read from.
     */
    public DataReader2(InputStream inputStream) {
        Assert.notNull(inputStream);
        input = new DataInputStream(inputStream);
    }

    /**
     * Reads an integer from the input stream.
     *
     * @return the integer.
     * @throws IOException on IO error.
     */
    public int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * Reads a byte[] from the input stream.
     *
     * @return the byte[].
     * @throws IOException on IO error.
     */
    public byte[] readBytes() throws IOException {
        try {
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            return data;
        } catch (NegativeArraySizeException ex) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError ex) {
            throw new IOException(errorMessage);
        }
    }

    /**
     * Reads a String from the input stream with the reader's charset.
     *
     * @return the string.
     * @throws IOException on IO error.
     */
    public String readString() throws IOException {
        return new String(readBytes(), charsetName);
    }

    /**
     * Reads a BigInteger from the input stream.
     *
     * @return the BigInteger.
     * @throws IOException on IO error.
     */
    public BigInteger readBigInteger() throws IOException {
        int numBits = readInt();
        int numBytes = (numBits + 7) / 8;
        if (numBytes == 0) {
            return new BigInteger(new byte[1]);
        } else {
            try {
                byte[] data = new byte[numBytes];
                input.readFully(data);
                return new BigInteger(padPositive(data));
            } catch (NegativeArraySizeException ex) {
                throw new IOException(errorMessage);
            } catch (OutOfMemoryError ex) {
                throw new IOException(errorMessage);
            }
        }
    }

    private byte[] padPositive(byte[] data) {
        if (data.length >= 1 && data[0] < 0) {
            byte[] padded = new byte[data.length + 1];
            System.arraycopy(data, 0, padded, 1, data.length);
            return padded;
        } else {
            return data;
        }
    }

    private static char[] scrambleChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int index = 0;
            c[index] = (char) (c[index] ^ 84);
        }
        return c;
    }

    private static String unscrambleString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 4);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 38);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 59);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 124);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 84);
                    break;
            }
        }
        return new String(chars).intern();
    }

}
