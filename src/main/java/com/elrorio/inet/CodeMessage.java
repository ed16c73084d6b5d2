/*
 * A response of message type 101 that carries one int code. readFrom rebuilds it from a stream as
 * a long request id followed by an int, through the private constructor. writeTo writes the
 * BaseResponse part first and the int code last, both through LongCodec for the int.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CodeMessage extends BaseResponse {

  public static final int CODE = 101;

  protected final int code;

  //---------------------------------------------------------------------------
  // Static
  //---------------------------------------------------------------------------
  public static BaseResponse readFrom(InputStream in, String protocolVersion) throws IOException {
    // The order is fixed: the request id long is read first and then the int code; protocolVersion
    // is not consulted.
    return new CodeMessage(LongCodec.readLong(in), LongCodec.readInt(in));
  }

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  private CodeMessage(long requestId, int code) {
    // Sets the type and code through the public constructor, then attaches the request id that was
    // read from the stream.
    this(code);
    setRequestId(requestId);
  }

  public CodeMessage(int code) {
    super(CODE);
    this.code = code;
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------
  public int getCode() {
    return code;
  }

  //---------------------------------------------------------------------------
  // Write
  //---------------------------------------------------------------------------
  public void writeTo(OutputStream out, String protocolVersion) throws IOException {
    // The code goes after whatever BaseResponse writes, which matches readFrom reading the code
    // last.
    super.writeTo(out, protocolVersion);
    LongCodec.writeInt(code, out);
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String toString() {
    // The text is strings[1], then strings[0], then the number; code 7, for example, ends the text
    // with 7.
    StringBuffer sb = new StringBuffer();
      sb.append(strings[1]);
      sb.append(strings[0]).append(code);
    return sb.toString();
  }

/**
 * Built once at class load from literals run through decodeChars and decodeString; only toString
 * reads it.
 */
private static final String[] strings;
static {
  strings = new String[] {
  decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */,
  };
}
/**
 * A one-character literal is XORed with 103 before the position-based pass.
 */
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 103);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // The key depends on position modulo 5: remainder 0 uses 122, 1 uses 124, 2 uses 39, 3 uses 2
    // and 4 uses 103.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 103 : 2 : 39 : 124 : 122));
  }
  return (new String(ac)).intern();
}
}
