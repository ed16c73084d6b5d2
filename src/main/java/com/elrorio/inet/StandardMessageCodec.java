package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the user authentication failure message (<code>FlaggedDataCommand</code>): the methods that
 * can continue and the partial success flag.
 */
public final class StandardMessageCodec implements MessageCodec2 {

    public int getTypeId() {
        return 51;
    }

    public Class[] getMessageClasses() {
        return new Class[]{FlaggedDataCommand.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        FlaggedDataCommand failure = (FlaggedDataCommand) message;
        ByteArrayCodec.writeBytes(failure.getData(), out);
        BooleanValue.writeFlag(failure.getFlag(), out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        byte[] methods = ByteArrayCodec.readBytes(in);
        boolean partial = BooleanValue.readFlag(in);
        return new FlaggedDataCommand(context, methods, partial);
    }
}
