package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The server's SFTP version reply: its protocol version and the extensions it offers
 * (name and data of each).
 */
public class ExtensionsMessage extends BaseResponse {

    public static final int TYPE_ID = 2;

    private final int version;
    private final Map extensions = new HashMap();

    public static BaseResponse readFrom(InputStream in, String charset) throws IOException {
        int version = LongCodec.readInt(in);
        Map extensions = new HashMap();
        while (in.available() > 0) {
            String name = ByteArrayCodec.readString(in, charset);
            extensions.put(name, ByteArrayCodec.readBytes(in));
        }
        return new ExtensionsMessage(version, extensions);
    }

    public ExtensionsMessage(int version, Map extensions) {
        super(TYPE_ID);
        Assert.notNull(extensions);
        this.version = version;
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the extensions: names mapped to their data (byte arrays).
     */
    public Map getExtensions() {
        return new HashMap(extensions);
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        UnsignedByte.writeUnsignedByte(code, out);
        LongCodec.write(version, out);
        for (Iterator i = extensions.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            ByteArrayCodec.writeString((String) entry.getKey(), charset, out);
            ByteArrayCodec.writeBytes((byte[]) entry.getValue(), out);
        }
    }
}
