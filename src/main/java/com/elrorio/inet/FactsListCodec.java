package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the MLSD command (RFC 3659): the keyword and an optional path (spaces included), read as a
 * {@link FactsListRequest}.
 */
public final class FactsListCodec extends KeywordCodec {

    private static final String CHARSET = "UTF-8";

    public FactsListCodec() {
        super("MLSD", CHARSET, FactsListRequest.class, false);
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        FactsListRequest request = (FactsListRequest) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(request.getPath(), CHARSET, false, true, out);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) throws IOException {
        String path = ProtocolIO.readToken(in, true, CHARSET);
        return new FactsListRequest(context, path == null ? "" : path);
    }
}
