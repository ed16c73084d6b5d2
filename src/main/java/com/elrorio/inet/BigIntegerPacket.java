/*
 * Carries one BigInteger as a message of type 30, with MpInteger doing the number encoding in both
 * directions. writeTo lets the Message superclass write its part first and then appends the
 * integer. readFrom reads only the integer, so anything super.writeTo emitted must already have
 * been consumed by the caller. toString puts a constant prefix, built once at class load, in front
 * of the value.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class BigIntegerPacket extends Message {

    public static final int PACKET_TYPE = 30;

    /**
     * Precondition: stream is non-null; the integer must be in the form MpInteger.readBigInteger
     * expects, and its I/O errors propagate unchanged.
     */
    public static BigIntegerPacket readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);

        BigInteger e = MpInteger.readBigInteger(stream);

        return new BigIntegerPacket(e);
    }

    private final BigInteger    value;

    public BigIntegerPacket(BigInteger value) {
        super(PACKET_TYPE);

        // A null value is rejected here, so getE and writeTo never see null.
        Assert.notNull(value);

        this.value = value;
    }

    public BigInteger getE() {
        return value;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        // The superclass output comes first and the integer follows, which is the layout readFrom
        // expects once that prefix is consumed.
        super.writeTo(stream);
        MpInteger.writeBigInteger(value, stream);
    }

    @Override
    public String toString() {
        return PREFIX + value;
    }

    private final static String PREFIX = decodeString(toKeyChars(""));

    /**
     * Returns the string's chars; only a one-char input has its single char XORed with 9 before
     * decodeString runs over it.
     */
    private static char[] toKeyChars(String s) {
        char id[] = s.toCharArray();
        int len = id.length;
        if (len == 1) {
            id[0] ^= 9;
        }
        return id;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decodeString(char key[]) {
        // Each char is XORed with a key picked by its index modulo 5, so the keys repeat every
        // five chars; e.g. index 7 gives 7 % 5 = 2 and takes the case-2 key.
        int len = key.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 113; // 'q'
                    break;
                case 1:
                    key[i] ^= 34; // '"'
                    break;
                case 2:
                    key[i] ^= 60; // '<'
                    break;
                case 3:
                    key[i] ^= 114; // 'r'
                    break;
                default:
                    key[i] ^= 9; // '\t'
                    break;
            }
        }
        // The result is interned, so equal strings built this way share one instance.
        return new String(key).intern();
    }
}
