package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the new keys message (<code>ProtocolCommand</code>), which has no payload.
 */
public final class KeyCodec implements MessageCodec2 {

    public int getTypeId() {
        return 21;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ProtocolCommand.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        return new ProtocolCommand(context);
    }
}
