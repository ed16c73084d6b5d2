package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements message serialization logic.
 * Handles {@link Packet} messages only.
 */
public final class RawMessageSerializer implements MessageCodec2 {

  public int getTypeId() {
    return 60;
  }

  public Class[] getMessageClasses() {
    return new Class[] { Packet.class };
  }

  /**
   * Writes {@link Packet} message to the output stream.
   * @param message {@link CountedMessage} to write
   * @param out stream to write to
   * @throws IOException if any
   */
  public void writeMessage(CountedMessage message, OutputStream out) throws IOException {
    out.write(((Packet)message).getData());
  }

  /**
   * Reads bytes from stream and makes {@link Packet} message.
   * @param context {@link ServiceContext}
   * @param in {@link InputStream} to read from
   * @return {@link CountedMessage} message
   * @throws IOException if any
   */
  public CountedMessage readMessage(ServiceContext context, InputStream in) throws IOException {
    byte data[] = new byte[in.available()];
    IOTools.read(data, in);
    return new Packet(context, data);
  }
  
}
