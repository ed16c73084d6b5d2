/*
 * A response of message type 4 that carries an opaque byte-array handle. readFrom reads a long
 * request id and then the handle bytes through ByteArrayCodec. writeTo writes the BaseResponse
 * part and then the handle the same way. accept routes the message to RequestVisitor.visit, and
 * toString lists the handle bytes as signed decimals.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleMessage extends BaseResponse implements Versioned {

  public static final int CODE = 4;

  /**
   * Kept by reference; getHandle returns this same array, so callers can change the message's
   * content.
   */
  private final byte[] handle;


  //---------------------------------------------------------------------------
  // Static
  //---------------------------------------------------------------------------
  public static BaseResponse readFrom(InputStream in, String protocolVersion) throws IOException {
    // The request id comes before the handle bytes; protocolVersion is ignored.
    return new HandleMessage(LongCodec.readLong(in), ByteArrayCodec.readBytes(in));
  }


  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  private HandleMessage(long requestId, byte[] handle) {
    this(handle);
    setRequestId(requestId);
  }

  public HandleMessage(byte[] handle) {
    super(CODE);
    Assert.notNull(handle);
    this.handle = handle;
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------
  public byte[] getHandle() {
    return handle;
  }

  //---------------------------------------------------------------------------
  // Write
  //---------------------------------------------------------------------------
  public void writeTo(OutputStream out, String protocolVersion) throws IOException {
    super.writeTo(out, protocolVersion);
    ByteArrayCodec.writeBytes(handle, out);
  }

  //---------------------------------------------------------------------------
  // Visitor
  //---------------------------------------------------------------------------
  public BaseResponse accept(RequestVisitor visitor) throws IOException {
    // A null visitor is rejected here before dispatch.
    Assert.notNull(visitor);
    return visitor.visit(this);
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String toString() {
    // When ArchiveFile.flagSet is true, the loop below stops after the first byte, so only that
    // value is listed.
    boolean active = ArchiveFile.flagSet;

    StringBuffer sb = new StringBuffer(strings[0]);
    sb.append(strings[1]);
    int i = 0;
    // Each byte is appended as a signed decimal; {1, -2}, for example, adds "1 -2" after the two
    // labels.
    while (i < handle.length){
      sb.append(handle[i]);
      // The space goes between bytes, and a full run leaves none after the last one.
      if (i < handle.length - 1) sb.append(' ');

      i++;
      if(active) break;  
    }
    return sb.toString();
  }

/**
 * Holds the two toString labels and is built once at class load.
 */
private static final String[] strings;
static {
  strings = new String[] {
    decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */,
  };
}
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 107);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // Remainder 0 uses 86, 1 uses 8, 2 uses 66, 3 uses 90 and 4 uses 107.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 107 : 90 : 66 : 8 : 86));
  }
  return (new String(ac)).intern();
}
}
