package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandleMessage extends BaseResponse implements Versioned {
    public static final int TYPE_ID = 12;
    private final byte[] handle;
    private static final String strings = decodeString(decodeChars(""));

    public static BaseResponse readFrom(InputStream in, String charset)
            throws IOException {
        long id = LongCodec.readLong(in);
        byte[] handle = ByteArrayCodec.readBytes(in);
        return new FileHandleMessage(id, handle);
    }

    private FileHandleMessage(long id, byte[] handle) {
        this(handle);
        setRequestId(id);
    }

    public FileHandleMessage(byte[] handle) {
        super(12);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return this.handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        ByteArrayCodec.writeBytes(this.handle, out);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        String resultOfOwnToStringImplementation = strings + this.handle;
        return resultOfOwnToStringImplementation;
    }

    private static char[] decodeChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 1);
        }
        return data;
    }

    private static String decodeString(char[] data) {
        int limit = data.length;
        int k = 0;
        while (limit > k) {
            data[k] = (char) (data[k] ^ (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 1 : 55 : 116 : 39 : 35));
            k++;
        }
        return new String(data).intern();
    }
}
