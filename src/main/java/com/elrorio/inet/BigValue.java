/*
 * Wraps a non-null BigInteger with value-based equality, hashing and ordering, and adds static
 * helpers for 8-byte values on streams. readBigInteger builds a signed two's-complement number
 * from eight bytes. The write path goes through longValue and Uint64.writeLong, so only the low 64
 * bits reach the stream. readLong and writeLong use the shared codec instead. SENTINEL is parsed
 * at class load from a decoded string.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteReader;
import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class BigValue implements Comparable
{

    //~ Static fields/initializers /////////////////////////////////////////////

    public static final BigInteger ZERO;
    public static final BigInteger SENTINEL;
    /**
     * 64 / 8 = 8 bytes per value.
     */
    public static final int BYTE_LENGTH = Long.SIZE / Byte.SIZE;
    private static final EndianBits codec;

    private static final int[] KEYS;
    static
    {
        KEYS = new int[] { 14, 66, 21, 123, 4 };
    }

    //~ Instance fields ////////////////////////////////////////////////////////

    private final BigInteger value;

    //~ Static methods /////////////////////////////////////////////////////////

    public static long readLong (InputStream in)
        throws IOException
    {
        byte[] buffer = new byte[Long.SIZE / Byte.SIZE];
        // Fills the 8-byte buffer from the stream, then turns it into a long with the shared
        // codec.
        IOTools.read(buffer, 0, buffer.length, in);
        return codec.getLong(buffer, 0);
    }

    public static void writeLong (long value, OutputStream out)
        throws IOException
    {
        byte[] buffer = new byte[Long.SIZE / Byte.SIZE];
        // The codec writes the long into a fresh 8-byte buffer, which is then written whole.
        codec.putLong(value, buffer, 0);
        out.write(buffer);
    }

    public static BigInteger readBigInteger (InputStream in)
        throws IOException
    {
        Assert.notNull(in);

        final byte[] result;
        result = new byte[BYTE_LENGTH];
        // BigInteger(byte[]) reads big-endian with the top bit as the sign. For example, eight
        // 0xFF bytes give -1, not 2^64 - 1.
        ByteReader.readFully(result, in);
        return new BigInteger(result);
    }

    public static long readLongValue (InputStream in)
        throws IOException
    {
        Assert.notNull(in);

        // Only eight bytes were read, so longValue keeps every bit of the value.
        return readBigInteger(in).longValue();
    }

    public static BigValue readValue (InputStream in)
        throws IOException
    {
        final BigInteger value = readBigInteger(in);

        return new BigValue(value);
    }

    public static void writeBigInteger (BigInteger value, OutputStream out)
        throws IOException
    {
        // Bits above 64 are dropped by longValue. For example, 2^64 is written as 0 and 2^63 as
        // Long.MIN_VALUE.
        writeLongValue (value.longValue(), out);
    }

    public static void writeLongValue (long value, OutputStream out)
        throws IOException
    {
        Assert.notNull(out);

        Uint64.writeLong(value, out);
    }

    static
    {
        ZERO = BigInteger.ZERO;
        SENTINEL = new BigInteger(decodeString(decodeChars("")));
        // codec is assigned during class initialization, which completes before any static method
        // here can run.
        codec = new BigEndianBits();
    }

    //~ Constructors ///////////////////////////////////////////////////////////

    public BigValue (long value)
    {
        this(BigInteger.valueOf(value));
    }

    public BigValue (BigInteger value)
    {
        // Rejecting null here means equals, hashCode and compareTo never see a null value.
        Assert.notNull(value);

        this.value = value;
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public BigInteger getValue()
    {
        return value;
    }

    public long getLongValue()
    {
        return value.longValue();
    }

    public String toString()
    {
        return value.toString();
    }

    public int hashCode()
    {
        return value.hashCode();
    }

    public boolean equals (Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof BigValue))
        {
            return false;
        }
        final BigValue other = (BigValue) obj;
        // Two BigValues are equal only when their BigIntegers are numerically equal. This agrees
        // with hashCode and compareTo.
        return value.equals(other.value);
    }

    public int compareTo (Object other)
    {
        // A non-BigValue argument throws ClassCastException. The result is BigInteger's -1, 0 or
        // 1.
        final BigValue acuOther = (BigValue) other;
        final int result = value.compareTo(acuOther.value);
        return result;
    }

    public void writeTo (OutputStream out)
        throws IOException
    {
        // Goes through writeBigInteger, so the same 64-bit truncation applies.
        BigValue.writeBigInteger(value, out);
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        // Only a one-character input gets this extra XOR with 4 before the KEYS pass.
        if (results.length == 1) {
            results[0] ^= 4;
        }
        return results;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decodeString(char[] buf) {
        char[] chars = buf;
        int len = buf.length;
        int i = 0;
        while (len > i) {
            // Works in place on the array decodeChars returned. For example, index 5 wraps back to
            // KEYS[0], which is 14.
            chars[i] = (char) (chars[i] ^ KEYS[i % 5]);
            len = buf.length;
            i++;
        }
        return new String(chars).intern();
    }
}
