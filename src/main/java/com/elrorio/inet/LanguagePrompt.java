/*
 * A message of type 60 that pairs a prompt text with a language tag. readFrom reads two byte
 * blocks through ByteArrayCodec and turns the first into the prompt, with strings[1] as the
 * charset name, and the second into the tag, with strings[0]. writeTo writes the Message part and
 * then the same two blocks in the same order, with the same charsets. The constructor rejects null
 * for either value.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LanguagePrompt extends Message {

  public static final int CODE = 60;

  private final String prompt;
  private final String languageTag;

  //---------------------------------------------------------------------------
  // Static
  //---------------------------------------------------------------------------
  public static LanguagePrompt readFrom(InputStream in) throws IOException {
    Assert.notNull(in);
    // The prompt block must be read before the tag block, because writeTo emits them in that
    // order.
    String prompt = new String(ByteArrayCodec.readBytes(in), strings[1]);
    String languageTag = new String(ByteArrayCodec.readBytes(in), strings[0]);
    return new LanguagePrompt(prompt, languageTag);
  }

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  public LanguagePrompt(String prompt, String languageTag) {
    // The type code is passed to Message first; both texts are then checked for null before they
    // are stored.
    super(CODE);
    Assert.notNull(prompt);
    Assert.notNull(languageTag);
    this.prompt = prompt;
    this.languageTag = languageTag;
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------
  public String getPromt() {
    return prompt;
  }

  public String getLanguageTag() {
    return languageTag;
  }

  //---------------------------------------------------------------------------
  // Write
  //---------------------------------------------------------------------------
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    // The charset names must match readFrom (strings[1] for the prompt, strings[0] for the tag),
    // or the text will not decode back to the same characters.
    ByteArrayCodec.writeBytes(prompt.getBytes(strings[1]), out);
    ByteArrayCodec.writeBytes(languageTag.getBytes(strings[0]), out);
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String toString() {
    // The text is strings[3], then strings[4] with the prompt, then strings[2] with the tag.
    StringBuffer sb = new StringBuffer();
    sb.append(strings[3]);
    sb.append(strings[4]).append(prompt);
    sb.append(strings[2]).append(languageTag).append("");  
    return sb.toString();
  }

/**
 * Built once at class load; indexes 0 and 1 serve as charset names for String and getBytes, and
 * indexes 2 to 4 are toString labels.
 */
private static final String[] strings;
static {
  strings = new String[] {
     decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */,
     decodeString(decodeChars("")) /* 2 */,
     decodeString(decodeChars("")) /* 3 */,
     decodeString(decodeChars("")) /* 4 */,
  };
}
/**
 * A one-character literal is XORed with 110 before the position-based pass.
 */
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 110);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // Remainder 0 uses 45, 1 uses 71, 2 uses 87, 3 uses 89 and 4 uses 110.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 110 : 89 : 87 : 71 : 45));
  }
  return (new String(ac)).intern();
}
}
