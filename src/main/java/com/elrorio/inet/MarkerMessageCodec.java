package com.elrorio.inet;

import java.io.InputStream;

/**
 * Codec of the LPSV command (RFC 1639, long passive mode): a command without arguments, read as a
 * {@link NoParamCommand}.
 */
public final class MarkerMessageCodec extends KeywordCodec {

    public MarkerMessageCodec() {
        super("LPSV", "US-ASCII", NoParamCommand.class, false);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) {
        return new NoParamCommand(context);
    }
}
