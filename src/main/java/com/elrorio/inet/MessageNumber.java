/*
 * A message of type 3 that holds one long message number and has two wire forms. The stream form
 * reads and writes the number as a long through LongCodec, with writeTo putting the Message part
 * first. The Config form writes the type byte and then the number as an unsigned int, and
 * readFrom(DataReader2) reads the number back with readUnsignedInt. Each reader should be paired
 * with its matching writer.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Config;
import com.elrorio.inet.session.DataReader2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageNumber extends Message {

  public static final int CODE = 3;

  private final long messageNo;

  //---------------------------------------------------------------------------
  // Static
  //---------------------------------------------------------------------------
  public static MessageNumber readFrom(InputStream in) throws IOException {
    Assert.notNull(in);
    // Reads only the long number; protocol details come from the stream position the caller
    // leaves.
    long messageNo = LongCodec.readLong(in);
    return new MessageNumber(messageNo);
  }
  
/**
 * writeTo(Config) puts the type byte first, but this reader takes only the number, so the caller
 * must already have consumed that byte.
 */
public static Message readFrom(DataReader2 reader) throws IOException {
  Assert.notNull(reader);
  long messageNo = reader.readUnsignedInt();
  return new MessageNumber(messageNo);
}
  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  public MessageNumber(long messageNo) {
    // The type code is fixed at 3, and the number is stored as given with no range check.
    super(CODE);
    this.messageNo = messageNo;
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------
  public long getMessageNo() {
    return messageNo;
  }

  //---------------------------------------------------------------------------
  // Write
  //---------------------------------------------------------------------------
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    // The number follows whatever Message.writeTo emits, which matches readFrom(InputStream)
    // reading one long.
    LongCodec.writeLong(messageNo, out);
  }

  public void writeTo(Config config) throws IOException {
    // The type byte comes first, then the number as an unsigned int.
    config.writeByte(getType());
    config.writeUnsignedInt(messageNo);
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String toString() {
    // strings is a single label here, so messageNo 42 gives that label followed by 42.
    return strings + messageNo;
  }

  /**
   * Initialized inline at class load; the static helpers below are available at that point.
   */
  private static final String strings = decodeString(decodeChars(""));

private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 23);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // Remainder 0 uses 98, 1 uses 87, 2 uses 116, 3 uses 7 and 4 uses 23.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 23 : 7 : 116 : 87 : 98));
  }
  return (new String(ac)).intern();
}
}
