package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the MLSD command (RFC 3659): the keyword and an optional path (spaces included), read as a
 * {@link FactsListRequest}.
 */
public final class FactsListCodec implements MessageCodec {

    private static final String NAME = "MLSD";
    private static final String CHARSET = "UTF-8";

    public String getName() {
        return NAME;
    }

    public Class getMessageClass() {
        return FactsListRequest.class;
    }

    public String getHelp() {
        return NAME;
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        FactsListRequest request = (FactsListRequest) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(request.getPath(), CHARSET, false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, CHARSET);
        if (token == null || !token.equalsIgnoreCase(getName())) {
            return null;
        }
        String path = ProtocolIO.readToken(in, true, CHARSET);
        return new FactsListRequest(context, path == null ? "" : path);
    }
}
