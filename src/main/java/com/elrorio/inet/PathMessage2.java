/*
 * A response message carrying a single path string, with type code 7. readFrom rebuilds one from a
 * stream by reading a request id and then the path in the given encoding. writeTo lets the base
 * class write its part first and then appends the path. accept hands the message to a
 * RequestVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage2 extends BaseResponse implements Versioned {
    private static final String prefix = decode(encode(""));
    /**
     * Type code passed to the base constructor.
     */
    public static final int TYPE = 7;
    private final String path;

    public static BaseResponse readFrom(InputStream source, String encoding) throws IOException {
        long id = LongCodec.readLong(source);
        // The id is read before the path, so the stream must hold them in that order. The id is
        // applied after construction through setRequestId.
        BaseResponse message = new PathMessage2(ByteArrayCodec.readString(source, encoding));
        message.setRequestId(id);
        return message;
    }

    public PathMessage2(String path) {
        super(TYPE);

        // Null paths are rejected here, so getPath and toString never return or print a null path.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream destination, String encoding) throws IOException {
        // Base fields come first and the path is appended after them; changing this order changes
        // the stream layout.
        super.writeTo(destination, encoding);
        ByteArrayCodec.writeString(path, encoding, destination);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        // The overload is chosen at compile time from this class's static type, so the visitor's
        // most specific visit method for it runs and its result is returned unchanged.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return prefix + path;
    }

    private static char[] encode(String string) {
        char[] chars = string.toCharArray();

        // single-character strings get an extra XOR pass
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'c');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, bound = chars.length; i < bound; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x76;
                    break;
                case 1:
                    mask = 0x06;
                    break;
                case 2:
                    mask = 0x27;
                    break;
                case 3:
                    mask = 0x6b;
                    break;
                default:
                    mask = 0x63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
