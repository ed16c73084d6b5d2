/*
 * Write request of packet type 6 that carries a file handle, a byte offset and the data to write.
 * readFrom decodes the fields in the same order that writeTo emits them after the base header:
 * handle, offset, data. The request id is read before those fields and set on the new object.
 * accept hands the request to a RequestVisitor and returns that visitor's response.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileWritePacket extends BaseResponse implements Versioned {

    /**
     * Type code for this packet; the constructor passes the same literal 6 to the base class.
     */
    public static final int PACKET_TYPE = 6;
    private final byte[] handle;
    private final long offset;
    private final byte[] data;
    
    /**
     * Label fragments that toString uses, filled once at class load by decodeString.
     */
    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public static BaseResponse readFrom(InputStream in, String encoding) throws IOException {
        long requestId = LongCodec.readUnsigned(in);
        // Java evaluates constructor arguments left to right, so the handle, offset and data are
        // read in stream order.
        BaseResponse request = new FileWritePacket(ByteArrayCodec.readBytes(in),
                LongCodec.readLongValue(in), ByteArrayCodec.readBytes(in));
        request.setRequestId(requestId);
        return request;
    }

    public FileWritePacket(byte[] handle, long offset, byte[] data) {
        super(6);
        // A null handle or null data is rejected here, so toString and writeTo can use both
        // without null checks.
        Assert.notNull(handle);
        Assert.notNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        // Returns the stored array itself, so changes made by the caller show up in later writes.
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The base header has to come first so that readFrom, after the base fields are consumed,
        // finds the handle at the front.
        super.writeTo(out, encoding);
        ByteArrayCodec.writeBytes(handle, out);
        LongCodec.writeLongValue(offset, out);
        ByteArrayCodec.writeBytes(data, out);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // When ArchiveFile.flagSet is true, the loop stops after the first handle byte. For the
        // handle {1, 2, 3} this prints "1 2 3" normally and "1 " with the flag set.
        boolean flagSet = ArchiveFile.flagSet;
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[2]);
        buffer.append(strings[1]);
        for (int index = 0; index < handle.length; ++index) {
            // A byte is appended as its signed decimal value, so 0xFF prints as -1.
            buffer.append(handle[index]);
            if (index < handle.length - 1) {
                buffer.append(' ');
            }
            if (flagSet) {
                break;
            }
        }
        buffer.append(strings[0]).append(offset);
        return buffer.toString();
    }

    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        // A one-character input is XORed with 'j' first, which cancels the position-0 key only if
        // the two keys match.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 'j');
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, rewrites the
     * array in place and returns the interned result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char ch = data[i];

            switch (i % 5) {
                case 0:
                    ch ^= 63;
                    // '?'
                    break;

                case 1:
                    ch ^= 117;
                    break;

                case 2:
                    ch ^= 18;
                    break;

                case 3:
                    ch ^= 10;
                    break;

                default:
                    ch ^= 106;
                    // 'j'
                    break;
            }

            data[i] = ch;
        }

        return new String(data).intern();
    }
}
