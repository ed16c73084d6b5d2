package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface used to read and write messages.
 */
public interface MessageSerializer {

  /**
   * @return the name of this message handler
   */
  String getName();

  /**
   * @return the message classes for which this object can perform serialization
   */
  Class[] getSupportedClasses();

  void write(CountedMessage message, OutputStream outputStream) throws IOException;

  CountedMessage read(ServiceContext context, long connectionId, long requestId, long timeout,
                      InputStream inputStream) throws IOException;
}
