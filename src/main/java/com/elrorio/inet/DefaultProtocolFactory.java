/*
 * A fixed PacketContext that reports version 4. Every call to one of its three handler getters
 * constructs a new object, so no two callers receive the same instance.
 */
package com.elrorio.inet;

public final class DefaultProtocolFactory implements PacketContext
{
    private static final int version = 4;

    public int getVersion()
    {
        return version;
    }

    public NamedResponder getHeaders()
    {
        return new FirstNameAttributeHandler();
    }

    public RequestExecutor getTrailer()
    {
        return new AttributesResponseHandler();
    }

    public ReplyValidator getStatus()
    {
        return new SessionResponseBuilder();
    }
}
