package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec with id 101 for BinaryDataRequest. The wire form is the request id, the mode widened to a
 * long, then two length-prefixed byte arrays: data and secondary data.
 */
public class LongIntBytesCodec implements MessageCodec4 {

  public int getId() {
    return 101;
  }

  public Class[] getMessageClasses() {
    return new Class[]{BinaryDataRequest.class};
  }

  public void write(AbstractTimeoutRequest request, OutputStream out) throws IOException {
    BinaryDataRequest message = (BinaryDataRequest) request;
    LongCodec.writeLong(message.getRequestId(), out);
    LongCodec.writeLong((long) message.getMode(), out);
    ByteArrayCodec.writeBytes(message.getData(), out);
    ByteArrayCodec.writeBytes(message.getSecondaryData(), out);
  }

  /**
   * The mode comes from an int on write, so narrowing it back with a cast returns the same value.
   * The arrays are read in write order.
   */
  public AbstractTimeoutRequest read(ServiceContext connection, InputStream in) throws IOException {
    long requestId = LongCodec.readLong(in);
    int mode = (int) LongCodec.readLong(in);
    byte[] data = ByteArrayCodec.readBytes(in);
    byte[] secondaryData = ByteArrayCodec.readBytes(in);
    return new BinaryDataRequest(connection, requestId, mode, data, secondaryData);
  }
}
