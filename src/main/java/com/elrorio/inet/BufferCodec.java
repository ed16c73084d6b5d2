package com.elrorio.inet;

import java.io.InputStream;

/**
 * Codec of the REIN command (RFC 959, reinitialize): no arguments, read as a {@link EmptyMessage}.
 */
public final class BufferCodec extends KeywordCodec {

    public BufferCodec() {
        super("REIN", "US-ASCII", EmptyMessage.class, false);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) {
        return new EmptyMessage(context);
    }
}
