/*
 * Codec with type id 96 that moves LongValueEvent2 messages as a single long. writeMessage
 * extracts the value and writes it through LongCodec, and readMessage reads it back and wraps it
 * with the service context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SequencePacketCodec implements MessageCodec2 {
  public SequencePacketCodec() {
  }

  public int getTypeId() {
    return 96;
  }

  public Class[] getMessageClasses () {
    return new Class[] {LongValueEvent2.class};
  }

  public void  writeMessage  (CountedMessage message,  OutputStream output) throws IOException {
    // The cast throws ClassCastException for any message that is not a LongValueEvent2.
    long localID = ((LongValueEvent2) message).getLongValue();

    LongCodec.writeLong(localID, output);
  }

  public CountedMessage  readMessage  (ServiceContext context, InputStream input) throws IOException {
    long localID = LongCodec.readLong(input);

    return new LongValueEvent2(context, localID);
  }
}
