/*
 * Encodes and decodes DataEvent2 messages under codec id 14. write emits the request id, the data
 * bytes and the source attributes in that order. read consumes the same three fields in the same
 * order to build a new DataEvent2 on the given context, so the two methods must change together.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyMessageCodec implements MessageCodec4 {

  public int getId() {
    return 14;
  }

  public Class[] getMessageClasses() {
    return new Class[] {
      DataEvent2.class
    };
  }

  public void write(AbstractTimeoutRequest request, OutputStream stream) throws IOException {
    DataEvent2 event = (DataEvent2) request;
    LongCodec.write(event.getRequestId(), stream);
    ByteArrayCodec.write(event.getData(), stream);
    FileAttributesCodec.writeAttributes(event.getSource(), stream);
  }

  public AbstractTimeoutRequest read(ServiceContext context, InputStream stream) throws IOException {
    long sequence = LongCodec.read(stream);
    byte[] data = ByteArrayCodec.read(stream);
    FileAttributes2 attributes = FileAttributesCodec.readAttributes(stream);
    return new DataEvent2(context, sequence, data, attributes);
  }

}
