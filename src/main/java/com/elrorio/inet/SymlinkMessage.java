package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP request with two paths, sent as type 20 (symlink: link path and target path).
 */
public class SymlinkMessage extends BaseResponse implements Versioned {

    public static final int TYPE_ID = 20;

    private final String oldPath;
    private final String newPath;

    public static BaseResponse readFrom(InputStream in, String charset) throws IOException {
        long requestId = LongCodec.readId(in);
        BaseResponse message = new SymlinkMessage(ByteArrayCodec.readString(in, charset),
                ByteArrayCodec.readString(in, charset));
        message.setRequestId(requestId);
        return message;
    }

    public SymlinkMessage(String oldPath, String newPath) {
        super(TYPE_ID);
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        ByteArrayCodec.writeString(oldPath, charset, out);
        ByteArrayCodec.writeString(newPath, charset, out);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return ((ResponseReader) visitor).decodeSymlink(this);
    }
}
