package com.elrorio.inet;

import java.io.InputStream;

/**
 * Codec of the NOOP command (RFC 959, no operation): no arguments, read as a {@link NoParameterEvent}.
 */
public final class DefaultCodec extends KeywordCodec {

    public DefaultCodec() {
        super("NOOP", "US-ASCII", NoParameterEvent.class, false);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) {
        return new NoParameterEvent(context);
    }
}
