package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP STAT request (type 17): uint32 id, string path.
 */
public class PlainRequest extends BaseResponse implements Versioned {
    public static final int TYPE = 17;

    private final String path;

    public static BaseResponse readFrom(InputStream source, String encoding) throws IOException {
        long id = LongCodec.readLong(source);
        BaseResponse message = new PlainRequest(ByteArrayCodec.readString(source, encoding));
        message.setRequestId(id);
        return message;
    }

    public PlainRequest(String path) {
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream destination, String encoding) throws IOException {
        super.writeTo(destination, encoding);
        ByteArrayCodec.writeString(path, encoding, destination);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return TYPE + " " + path;
    }
}
