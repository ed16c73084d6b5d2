package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec with id 17 for TextMessage3 requests. The wire form is the request id as a long followed
 * by the length-prefixed data bytes.
 */
public class LongBytesCodec2 implements MessageCodec4 {

  public int getId() {
    return 17;
  }

  public Class[] getMessageClasses() {
    return new Class[]{TextMessage3.class};
  }

  public void write(AbstractTimeoutRequest request, OutputStream out) throws IOException {
    TextMessage3 message = (TextMessage3) request;
    LongCodec.writeLong(message.getRequestId(), out);
    ByteArrayCodec.writeBytes(message.getData(), out);
  }

  /**
   * Reads in the same order write emits the fields; reordering either side breaks the pairing.
   */
  public AbstractTimeoutRequest read(ServiceContext connection, InputStream in) throws IOException {
    long requestId = LongCodec.readLong(in);
    byte[] data = ByteArrayCodec.readBytes(in);
    return new TextMessage3(connection, requestId, data);
  }
}
