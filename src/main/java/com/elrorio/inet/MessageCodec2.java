/*
 * Contract for a codec with a numeric type id that writes a CountedMessage to a stream and reads
 * one back bound to a ServiceContext.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A codec responsible for serializing/deserializing messages.
 *
 */
public interface MessageCodec2 {

    int getTypeId();

    Class[] getMessageClasses();

    void writeMessage(CountedMessage message, OutputStream out) throws IOException;

    CountedMessage readMessage(ServiceContext connection, InputStream in) throws IOException;

}
