/*
 * Response that carries a single int version. writeTo emits the response code as an unsigned byte
 * and then the version. readFrom reads only the int, starting at the stream's current position,
 * and the charset argument is unused on both paths. accept hands the message to a RequestVisitor
 * and returns whatever response the visitor returns.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a protocol version number.
 */
public class VersionMessage extends BaseResponse implements Versioned {

    public static final int CURRENT_VERSION = 1;
    private final int version;

    /**
     * Built once at class load and used only as the prefix in toString.
     */
    private static final String PREFIX = decodeString(prepareChars(""));

    public static BaseResponse readFrom(InputStream in, String charset) throws IOException {
        return new VersionMessage(LongCodec.readInt(in));
    }

    public VersionMessage(final int version) {
        // The value 1 is passed to BaseResponse, and writeTo later writes the inherited code field
        // ahead of the version.
        super(1);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        Assert.notNull(out);
        UnsignedByte.writeUnsignedByte(code, out);
        LongCodec.write(version, out);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return PREFIX + this.version;
    }

    private static char[] prepareChars(final String data) {
        char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 48));
        }
        return dataChars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 and returns the
     * interned string.
     */
    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 55;
                    break;
                case 1:
                    c = 125;
                    break;
                case 2:
                    c = 60;
                    break;
                case 3:
                    c = 73;
                    break;
                default:
                    c = 48;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
