package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the NOOP command (RFC 959, no operation): no arguments, read as a {@link NoParameterEvent}.
 */
public final class DefaultCodec implements MessageCodec {

    private static final String NAME = "NOOP";
    private static final String CHARSET = "US-ASCII";

    public String getName() {
        return NAME;
    }

    public Class getMessageClass() {
        return NoParameterEvent.class;
    }

    public String getHelp() {
        return NAME;
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), NAME);
        ProtocolIO.writeToken(getName(), CHARSET, false, false, out);
    }

    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, CHARSET);
        if (token == null || !token.equalsIgnoreCase(getName())) {
            return null;
        }
        return new NoParameterEvent(context);
    }
}
