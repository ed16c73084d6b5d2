/*
 * Codec for RawPayload messages under type id 81: writing copies the payload bytes as they are,
 * and reading takes as many bytes as the stream's available() reports at that moment and wraps
 * them in a new RawPayload.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RawPacketCodec implements MessageCodec2 {
    public int getTypeId() {
        return 81;
    }

    public Class[] getMessageClasses() {
        return new Class[] { RawPayload.class };
    }

    public void writeMessage(CountedMessage message, OutputStream to) throws IOException {
        to.write(((RawPayload)message).getPayload());
    }

    public CountedMessage readMessage(ServiceContext context, InputStream from) throws IOException {
        byte[] buffer = new byte[from.available()];
        IOTools.read(buffer, from);
        return new RawPayload(context, buffer);
    }
}
