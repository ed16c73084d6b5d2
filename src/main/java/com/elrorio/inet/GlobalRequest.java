package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH global request message: request name, whether a reply is wanted, and the request's own data.
 */
public class GlobalRequest extends Message implements EventConsumer {

    public static final int TYPE_CODE = 0x050;

    private static final String CHARSET = "US-ASCII";

    private final String name;
    private final boolean wantReply;
    private final byte[] data;

    public static GlobalRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String name = new String(ByteArrayCodec.readBytes(in), CHARSET);
        boolean wantReply = BooleanValue.readFlag(in);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return new GlobalRequest(name, wantReply, body.toByteArray());
    }

    public GlobalRequest(String name, boolean wantReply, byte[] data) {
        super(TYPE_CODE);
        Assert.notNull(name);
        Assert.notNull(data);
        this.name = name;
        this.wantReply = wantReply;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteArrayCodec.writeBytes(name.getBytes(CHARSET), out);
        BooleanValue.writeFlag(wantReply, out);
        out.write(data);
    }

    public boolean wantReply() {
        return wantReply;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visitRequest(this);
    }
}
