package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializes instances of <code>ChannelAttribute</code>.
 *
 * @see ChannelAttribute
 */
public class ChannelAttributeSerializer implements MessageCodec4 {
  /**
   * Returns the type ID of the implementation.
   *
   * @return the type ID of the implementation
   */
  public int getId() {
    return 5;
  }

  /**
   * Returns the classes implemented by the implementation.
   *
   * @return the classes implemented by the implementation
   */
  public Class[] getMessageClasses() {
    return new Class[]{ChannelAttribute.class};
  }

  /**
   * Writes the specified <code>ChannelAttribute</code> to the stream.
   *
   * @param request the request to serialize
   * @param stream  the stream to write to
   * @throws ClassCastException if <code>request</code> is not an instance of
   *                            <code>ChannelAttribute</code>
   * @throws IOException if an I/O error occurs
   */
  public void write(AbstractTimeoutRequest request, OutputStream stream) throws
    IOException {
    ChannelAttribute attribute = (ChannelAttribute) request;

    LongCodec.write(attribute.getId(), stream);
    ByteArrayCodec.writeBytes(attribute.getBytes(), stream);
    Int64Codec.write(attribute.getRemoteFileOffset(), stream);
    LongCodec.write(attribute.getTimeout(), stream);
  }

  /**
   * Reads an instance of <code>ChannelAttribute</code> from the stream.
   *
   * @param context the context of the request
   * @param stream  the stream to read from
   * @return the read request
   * @throws IOException if an I/O error occurs
   */
  public AbstractTimeoutRequest read(ServiceContext context, InputStream stream)
    throws IOException {
    long id = LongCodec.read(stream);
    byte[] bytes = ByteArrayCodec.readBytes(stream);
    long remoteFileOffset = Int64Codec.read(stream);
    int timeout = (int) LongCodec.read(stream);

    return new ChannelAttribute(context, id, bytes, remoteFileOffset, timeout);
  }
}
