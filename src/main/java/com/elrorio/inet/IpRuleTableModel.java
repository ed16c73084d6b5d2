package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP SETSTAT request (type 9): uint32 id, string path, ATTRS.
 */
public class IpRuleTableModel extends BaseResponse implements Versioned {
    public static final int TYPE_ID = 9;

    private final String path;
    private final ArchiveFile attrs;

    public static BaseResponse readFrom(InputStream in, String encoding) throws IOException {
        long id = LongCodec.readId(in);
        BaseResponse message = new IpRuleTableModel(ByteArrayCodec.readString(in, encoding), ArchiveFile.read(in, encoding));
        message.setRequestId(id);
        return message;
    }

    public IpRuleTableModel(String path, ArchiveFile attrs) {
        super(TYPE_ID);
        Assert.notNull(path);
        Assert.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public ArchiveFile getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        ByteArrayCodec.writeString(path, encoding, out);
        attrs.write(out, encoding);
    }

    public BaseResponse accept(RequestVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }
}
