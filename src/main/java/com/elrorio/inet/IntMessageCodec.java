package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the PBSZ command (RFC 4217): the keyword and a decimal size, read as a {@link CloseEvent}.
 */
public final class IntMessageCodec extends KeywordCodec {

    private static final String CHARSET = "US-ASCII";

    public IntMessageCodec() {
        super("PBSZ", CHARSET, CloseEvent.class, true);
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        CloseEvent event = (CloseEvent) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(Integer.toString(event.getCode()), CHARSET, false, true, out);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) throws IOException {
        String size = ProtocolIO.readToken(in, true, CHARSET);
        return new CloseEvent(context, Integer.parseInt(size == null ? "" : size.trim()));
    }
}
