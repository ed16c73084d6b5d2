package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP request of one path (uint32 id, string path); the subclasses differ in their type and in the
 * visitor method that answers them.
 */
public abstract class SinglePathRequest extends BaseResponse implements Versioned {

    private final String path;

    protected SinglePathRequest(int type, String path) {
        super(type);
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

    @Override
    public String toString() {
        return code + " " + path;
    }
}
