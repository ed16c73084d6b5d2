package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the user authentication success message (<code>NamedEvent</code>), which has no payload.
 */
public final class ProbeMessageCodec implements MessageCodec2 {

    public int getTypeId() {
        return 52;
    }

    public Class[] getMessageClasses() {
        return new Class[]{NamedEvent.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        return new NamedEvent(context);
    }
}
