/*
 * Codec with type id 3 that moves AltLongValueEvent messages as a single long. writeMessage
 * extracts the value and writes it through LongCodec, and readMessage reads it back and wraps it
 * with the service context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CounterPacketCodec implements MessageCodec2 {
  public CounterPacketCodec() {
  }

  public int getTypeId() {
    return 3;
  }

  public Class[] getMessageClasses () {
    return new Class[] {AltLongValueEvent.class};
  }

  public void  writeMessage  (CountedMessage message,  OutputStream output) throws IOException {
    // The cast throws ClassCastException for any message that is not an AltLongValueEvent.
    long localID = ((AltLongValueEvent) message).getLongValue();

    LongCodec.writeLong(localID, output);
  }

  public CountedMessage  readMessage  (ServiceContext context, InputStream input) throws IOException {
    long localID = LongCodec.readLong(input);

    return new AltLongValueEvent(context, localID);
  }
}
