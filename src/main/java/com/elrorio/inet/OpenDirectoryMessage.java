package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * SFTP OPENDIR request (type 11): uint32 id, string path.
 */
public class OpenDirectoryMessage extends SinglePathRequest {
    public static final int TYPE = 11;

    public static BaseResponse readFrom(InputStream source, String encoding) throws IOException {
        long id = LongCodec.readLong(source);
        BaseResponse message = new OpenDirectoryMessage(ByteArrayCodec.readString(source, encoding));
        message.setRequestId(id);
        return message;
    }

    public OpenDirectoryMessage(String path) {
        super(TYPE, path);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }
}
