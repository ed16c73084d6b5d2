package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the PBSZ command (RFC 4217): the keyword and a decimal size, read as a {@link CloseEvent}.
 */
public final class IntMessageCodec implements MessageCodec {

    private static final String NAME = "PBSZ";
    private static final String CHARSET = "US-ASCII";

    public String getName() {
        return NAME;
    }

    public Class getMessageClass() {
        return CloseEvent.class;
    }

    public String getHelp() {
        return NAME;
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        CloseEvent event = (CloseEvent) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(Integer.toString(event.getCode()), CHARSET, false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, CHARSET);
        if (token == null || !token.equalsIgnoreCase(getName())) {
            return null;
        }
        String size = ProtocolIO.readToken(in, true, CHARSET);
        return new CloseEvent(context, Integer.parseInt(size == null ? "" : size.trim()));
    }
}
