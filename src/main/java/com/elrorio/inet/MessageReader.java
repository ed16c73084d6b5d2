package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads the tags, lengths and integers of a DER encoded key.
 */
public class MessageReader {

    private final DataInputStream input;

    public MessageReader(InputStream inputStream) {
        Assert.notNull(inputStream);
        input = new DataInputStream(inputStream);
    }

    public int readUnsignedByte() throws IOException {
        return input.readUnsignedByte();
    }

    /**
     * Reads a length in short (one byte) or long (count byte and big-endian bytes) form.
     */
    public int readLength() throws IOException {
        int length = input.readUnsignedByte();
        if ((length & 0x80) == 0) {
            return length;
        }
        int count = length & 0x7f;
        length = 0;
        for (int i = 0; i < count; i++) {
            length = (length << 8) | input.readUnsignedByte();
        }
        return length;
    }

    /**
     * Reads the length and the bytes of an integer whose tag was read.
     */
    public BigInteger readBigInteger() throws IOException {
        byte[] data = new byte[readLength()];
        input.readFully(data);
        return new BigInteger(data);
    }
}
