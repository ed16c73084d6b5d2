package com.elrorio.inet;

public class StandardObjectFactory implements PacketContext {

    private static final int VERSION = 1;

    public int getVersion() {
        return VERSION;
    }

    public NamedResponder getHeaders() {
        return new NamedResponder();
    }

    public RequestExecutor getTrailer() {
        return new RequestExecutor();
    }

    public ReplyValidator getStatus() {
        return new ReplyValidator();
    }
}
