package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SFTP HANDLE reply (type 102): uint32 id, string handle.
 */
public class FileHandleMessage3 extends BaseResponse {
    public static final int TYPE_ID = 102;

    private final byte[] handle;

    public static BaseResponse readFrom(InputStream stream, String encoding) throws IOException {
        long id = LongCodec.readId(stream);
        BaseResponse message = new FileHandleMessage3(ByteArrayCodec.readBytes(stream));
        message.setRequestId(id);
        return message;
    }

    public FileHandleMessage3(byte[] handle) {
        super(TYPE_ID);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream stream, String encoding) throws IOException {
        super.writeTo(stream, encoding);
        ByteArrayCodec.writeBytes(handle, stream);
    }
}
