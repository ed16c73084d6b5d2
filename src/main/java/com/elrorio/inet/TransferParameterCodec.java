package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the TYPE command (RFC 959): a type code and an optional second parameter (format or byte
 * size), read as an {@link UpperCaseValueEvent}.
 */
public final class TransferParameterCodec implements MessageCodec {

    private static final String NAME = "TYPE";
    private static final String CHARSET = "US-ASCII";

    public String getName() {
        return NAME;
    }

    public Class getMessageClass() {
        return UpperCaseValueEvent.class;
    }

    public String getHelp() {
        return NAME;
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        UpperCaseValueEvent type = (UpperCaseValueEvent) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(type.getUpperValue(), CHARSET, false, true, out);
        ProtocolIO.writeToken(type.getValue(), CHARSET, false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, CHARSET);
        if (token == null || !token.equalsIgnoreCase(getName())) {
            return null;
        }
        String code = ProtocolIO.readToken(in, false, CHARSET);
        String parameter = ProtocolIO.readToken(in, true, CHARSET);
        return new UpperCaseValueEvent(context, code, parameter == null ? "" : parameter);
    }
}
