package com.elrorio.inet;

/**
 * Protocol factory for protocol version 3.
 */

public final class ProtocolFactory implements PacketContext {

    private static final int VERSION = 3;

    /**
     * Returns the version of protocol constructed by the factory.
     *
     * @return protocol version (3).
     */

    public int getVersion() {
        return VERSION;
    }

    /**
     * Returns a new headers result factory for the protocol.
     *
     * @return instance of header result factory.
     */

    public NamedResponder getHeaders() {
        return new ExceptionResultFactory();
    }

    /**
     * Returns a new trailer result factory for the protocol.
     *
     * @return instance of trailer result factory for the protocol.
     */

    public RequestExecutor getTrailer() {
        return new ErrorResultFactory();
    }

    /**
     * Returns a new status factory for the protocol.
     *
     * @return instance of status result factory for the protocol.
     */

    public ReplyValidator getStatus() {
        return new AbstractStatusResponse();
    }
}
