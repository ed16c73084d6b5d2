package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP FSETSTAT request (type 10): uint32 id, string handle, ATTRS.
 */
public class HandleMessage2 extends BaseResponse implements Versioned {
    public static final int TYPE_ID = 10;

    private final byte[] handle;
    private final ArchiveFile attrs;

    public static BaseResponse readFrom(InputStream in, String encoding) throws IOException {
        long id = LongCodec.readId(in);
        BaseResponse message = new HandleMessage2(ByteArrayCodec.readBytes(in), ArchiveFile.read(in, encoding));
        message.setRequestId(id);
        return message;
    }

    public HandleMessage2(byte[] handle, ArchiveFile attrs) {
        super(TYPE_ID);
        Assert.notNull(handle);
        Assert.notNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public ArchiveFile getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        ByteArrayCodec.writeBytes(handle, out);
        attrs.write(out, encoding);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }
}
