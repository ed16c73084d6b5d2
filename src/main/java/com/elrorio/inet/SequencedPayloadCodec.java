package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SequencedPayloadCodec implements MessageCodec4 {

    public int getId() {
        return 7;
    }

    public Class[] getMessageClasses() {
        return new Class[]{InitBinding.class};
    }

    public void write(AbstractTimeoutRequest message, OutputStream os) throws IOException {
        InitBinding request = (InitBinding) message;

        LongCodec.write(request.getKey(), os);
        ByteArrayCodec.write(request.getPayload(), os);
    }

    public AbstractTimeoutRequest read(ServiceContext ctx, InputStream is) throws IOException {
        long key = LongCodec.read(is);
        byte[] payload = ByteArrayCodec.read(is);

        return new InitBinding(ctx, key, payload);
    }
}
