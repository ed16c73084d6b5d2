/*
 * Codec for type id 30 that turns a BytesEvent into bytes with MpInteger.writeBytes and reads one
 * back with MpInteger.readBytes.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PayloadCodec2 implements MessageCodec2 {

    public int getTypeId() {
        return 30;
    }

    public Class[] getMessageClasses() {
        return new Class[] {BytesEvent.class};
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        // Any CountedMessage that is not a BytesEvent causes a ClassCastException here.
        MpInteger.writeBytes(((BytesEvent)message).getData(), out);
    }

    public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
        byte[] data = MpInteger.readBytes(in);
        return new BytesEvent(context, data);
    }
}
