package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class MpInteger implements Comparable {

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        return ByteArrayCodec.readBytes(inputStream);
    }

    public static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
        ByteArrayCodec.writeBytes(bytes, outputStream);
    }

    public static BigInteger readBigInteger(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);

        byte[] bytes = ByteArrayCodec.readBytes(inputStream);
        return new BigInteger(bytes);
    }

    public static MpInteger read(InputStream inputStream) throws IOException {
        BigInteger value = readBigInteger(inputStream);
        return new MpInteger(value);
    }

    public static void writeBigInteger(BigInteger value, OutputStream outputStream) throws IOException {
        Assert.notNull(value);
        Assert.notNull(outputStream);

        byte[] bytes = value.toByteArray();
        ByteArrayCodec.writeBytes(bytes, outputStream);
    }

    private final BigInteger value;

    public MpInteger(BigInteger value) {
        Assert.notNull(value);
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o instanceof MpInteger) == false) {
            return false;
        }
        MpInteger mpInt = (MpInteger) o;
        return (value.equals(mpInt.value));
    }

    public int compareTo(Object o) {
        MpInteger mpInt = (MpInteger) o;
        return value.compareTo(mpInt.value);
    }

    public void write(OutputStream outputStream) throws IOException {
        writeBigInteger(value, outputStream);
    }

}
