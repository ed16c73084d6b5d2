/*
 * Codec with type id 2 for DataCommand messages. Writing sends the command's data as a
 * length-prefixed byte array. Reading consumes nothing from the stream and returns a DataCommand
 * holding the shared zero-length array.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyPayloadCodec implements MessageCodec2 {

  private static final byte[] EMPTY_BYTES = new byte[0];

  public int getTypeId() {
    return 2;
  }

  public Class[] getMessageClasses() {
    return new Class[]{DataCommand.class};
  }

  public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
    ByteArrayCodec.writeBytes(((DataCommand) message).getData(), out);
  }

  public CountedMessage readMessage(ServiceContext connection, InputStream in) throws IOException {
    return new DataCommand(connection, EMPTY_BYTES);
  }
}
