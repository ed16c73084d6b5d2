package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP ATTRS reply (type 105): uint32 id, ATTRS.
 */
public class Answer extends BaseResponse {
    public static final int TYPE_ID = 105;

    private final ArchiveFile attrs;

    public static BaseResponse readFrom(InputStream in, String encoding) throws IOException {
        long id = LongCodec.readId(in);
        BaseResponse message = new Answer(ArchiveFile.read(in, encoding));
        message.setRequestId(id);
        return message;
    }

    public Answer(ArchiveFile attrs) {
        super(TYPE_ID);
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public ArchiveFile getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        attrs.write(out, encoding);
    }
}
