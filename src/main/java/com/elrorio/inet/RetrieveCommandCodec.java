package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the RETR command (RFC 959): the keyword and a path (spaces included), read as a {@link TextMessage4}.
 */
public final class RetrieveCommandCodec extends KeywordCodec {

    private static final String CHARSET = "UTF-8";

    public RetrieveCommandCodec() {
        super("RETR", CHARSET, TextMessage4.class, false);
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        TextMessage4 retrieve = (TextMessage4) message;
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
        ProtocolIO.writeToken(retrieve.getPath(), CHARSET, false, true, out);
    }

    protected BaseRequest readArguments(ServiceContext context, InputStream in) throws IOException {
        String path = ProtocolIO.readToken(in, true, CHARSET);
        return new TextMessage4(context, path == null ? "" : path);
    }
}
