package com.elrorio.inet;

import java.io.InputStream;

/**
 * Codec of the QUIT command (RFC 959, logout): no arguments, read as a {@link NoParameterCommand}.
 */
public final class LineCodec extends KeywordCodec {

    public LineCodec() {
        super("QUIT", "US-ASCII", NoParameterCommand.class, false);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) {
        return new NoParameterCommand(context);
    }
}
