/*
 * Serializes a ParameterEvent as its type followed by its name and value byte arrays, and reads
 * those fields back in the same order to build a ParameterEvent on the given context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for ParameterEvent objects.
 *
 */
public final class ParameterEventCodec implements MessageCodec2 {

    public int getTypeId() {
        return 0x1;
    }

    public Class[] getMessageClasses() {
        return new Class[]{
                ParameterEvent.class,
        };
    }

    public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
        ParameterEvent event = (ParameterEvent) message;
        // The int type is widened to long for writing, and readMessage narrows it back with a
        // cast.
        LongCodec.write((long) event.getType(), out);
        ByteArrayCodec.write(event.getNameBytes(), out);
        ByteArrayCodec.write(event.getValueBytes(), out);
    }

    public CountedMessage readMessage(ServiceContext protocolContext, InputStream in) throws IOException {
        int type = (int) LongCodec.readLong(in);
        byte[] name = ByteArrayCodec.read(in);
        byte[] value = ByteArrayCodec.read(in);
        return new ParameterEvent(protocolContext, type, name, value);
    }

}
