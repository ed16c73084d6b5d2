package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec2 implements MessageCodec4 {

  public int getId() {
    return 17;
  }

  public Class[] getMessageClasses() {
    return new Class[]{TextMessage3.class};
  }

  public void writeBody(AbstractTimeoutRequest request, OutputStream out) throws IOException {
    TextMessage3 message = (TextMessage3) request;
    LongCodec.writeLong(message.getRequestId(), out);
    ByteArrayCodec.writeBytes(message.getData(), out);
  }

  public AbstractTimeoutRequest readBody(ConnectionContext connection, InputStream in) throws IOException {
    long requestId = LongCodec.readLong(in);
    byte[] data = ByteArrayCodec.readBytes(in);
    return new TextMessage3(connection, requestId, data);
  }
}
