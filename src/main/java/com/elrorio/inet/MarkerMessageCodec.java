package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the LPSV command (RFC 1639, long passive mode): a command without arguments, read as a
 * {@link NoParamCommand}.
 */
public final class MarkerMessageCodec implements MessageCodec {

    private static final String NAME = "LPSV";
    private static final String CHARSET = "US-ASCII";

    public String getName() {
        return NAME;
    }

    public Class getMessageClass() {
        return NoParamCommand.class;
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
        return new NoParamCommand(context);
    }
}
