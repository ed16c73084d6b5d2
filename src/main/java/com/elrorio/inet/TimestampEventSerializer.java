package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializes instances of <code>TimestampEvent</code>.
 *
 * @see TimestampEvent
 */
public final class TimestampEventSerializer implements MessageCodec2 {
  /**
   * Returns the type ID of the implementation.
   *
   * @return the type ID of the implementation
   */
  public int getTypeId() {
    return 99;
  }

  /**
   * Returns the classes implemented by the implementation.
   *
   * @return the classes implemented by the implementation
   */
  public Class[] getMessageClasses() {
    return new Class[]{TimestampEvent.class};
  }

  /**
   * Writes an instance of <code>TimestampEvent</code> to the stream.
   *
   * @param message the message to write
   * @param stream  the stream to write to
   * @throws ClassCastException   if <code>message</code> is not an instance
   *                              of <code>TimestampEvent</code>
   * @throws IOException          if an I/O error occurs
   */
  public void writeMessage(CountedMessage message, OutputStream stream) throws
      IOException {
    LongCodec.write(((TimestampEvent) message).getTimestamp(), stream);
  }

  /**
   * Reads an instance of <code>TimestampEvent</code> from the stream.
   *
   * @param context the context of the request
   * @param stream  the stream to read from
   * @return the read message
   * @throws IOException          if an I/O error occurs
   */
  public CountedMessage readMessage(ServiceContext context, InputStream stream) throws
      IOException {
    long timestamp = LongCodec.read(stream);
    return new TimestampEvent(context, timestamp);
  }
}
