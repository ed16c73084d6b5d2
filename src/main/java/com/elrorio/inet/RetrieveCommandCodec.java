package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the RETR command (RFC 959): the keyword and a path (spaces included), read as a {@link TextMessage4}.
 */
public final class RetrieveCommandCodec implements MessageCodec {

    private static final String NAME = "RETR";
    private static final String CHARSET = "UTF-8";

    public String getName() {
        return NAME;
    }

    public Class getMessageClass() {
        return TextMessage4.class;
    }

    public String getHelp() {
        return NAME;
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        TextMessage4 retrieve = (TextMessage4) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(retrieve.getPath(), CHARSET, false, true, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, CHARSET);
        if (token == null || !token.equalsIgnoreCase(getName())) {
            return null;
        }
        String path = ProtocolIO.readToken(in, true, CHARSET);
        return new TextMessage4(context, path == null ? "" : path);
    }
}
