package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the TYPE command (RFC 959): a type code and an optional second parameter (format or byte
 * size), read as an {@link UpperCaseValueEvent}.
 */
public final class TransferParameterCodec extends KeywordCodec {

    private static final String CHARSET = "US-ASCII";

    public TransferParameterCodec() {
        super("TYPE", CHARSET, UpperCaseValueEvent.class, false);
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        UpperCaseValueEvent type = (UpperCaseValueEvent) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(type.getUpperValue(), CHARSET, false, true, out);
        ProtocolIO.writeToken(type.getValue(), CHARSET, false, true, out);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) throws IOException {
        String code = ProtocolIO.readToken(in, false, CHARSET);
        String parameter = ProtocolIO.readToken(in, true, CHARSET);
        return new UpperCaseValueEvent(context, code, parameter == null ? "" : parameter);
    }
}
