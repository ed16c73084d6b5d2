/*
 * Holds a list of string tokens and sends it over streams as one length-prefixed byte array of the
 * tokens joined by joinSeparator. readTokenList keeps the bytes it read so writeTo can resend them
 * exactly; lists built from arrays are rejoined by writeTokens instead. Equality and hashing use
 * only the tokens, while compareTo compares the joined strings. findCommonToken returns the first
 * of this list's tokens that the other list also holds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class TokenList implements Comparable {
  public static byte[] readBytes(InputStream input) throws IOException {
    byte[] stringBytes = ByteArrayCodec.readBytes(input);
    return stringBytes;
  }

  public static void  writeBytes(byte[] bytes,  OutputStream output) throws IOException {
    ByteArrayCodec.writeBytes(bytes, output);
  }

  private static final String joinSeparator = "";

  /**
   * Puts joinSeparator only between neighbors, then encodes the text with the charset named by
   * strings[0]. An empty array encodes an empty string.
   */
  public static byte[] encodeTokens(String[] tokens) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < tokens.length; ++i) {
      if (i > 0) {
        buffer.append(joinSeparator);
      }
      buffer.append(tokens[i]);
    }
    return StringTools.encode(buffer.toString(), strings[0]);

  }

  private static final String splitSeparator = "";

  /**
   * Decodes with strings[0] and splits on splitSeparator through StringTools.
   */
  public static String[] splitTokens(byte[] bytes) {
    return StringTools.split(decodeBytes(bytes), splitSeparator, false);
  }

  public static String decodeBytes(byte[] bytes) {
    return StringTools.decode(bytes, strings[0]);
  }

  /**
   * StringTokenizer treats every character of splitSeparator as a delimiter and drops empty
   * tokens, so runs of delimiters add no blank entries. countTokens runs before the loop, so the
   * array size matches the nextToken calls.
   */
  public static String[] readTokens(InputStream input) throws IOException {
    byte[] stringBytes = ByteArrayCodec.readBytes(input);
    StringTokenizer tokenizer = new StringTokenizer(new String(stringBytes,
        strings[1]),
        splitSeparator);
    String[] result = new String[tokenizer.countTokens()];
    for (int i = 0; i < result.length; ++i) {
      result[i] = tokenizer.nextToken();
    }
    return result;
  }

  /**
   * Parses like readTokens but keeps the raw bytes, so writeTo can echo them instead of
   * re-encoding.
   */
  public static TokenList readTokenList(InputStream input) throws IOException {
    byte[] stringBytes = ByteArrayCodec.readBytes(input);
    StringTokenizer tokenizer = new StringTokenizer(new String(stringBytes,
        strings[1]),
        splitSeparator);

    String[] result = new String[tokenizer.countTokens()];
    for (int i = 0; i < result.length; ++i) {
      result[i] = tokenizer.nextToken();
    }
    return new TokenList(result, stringBytes);
  }

  public static void  writeTokens(String[] tokens,  OutputStream output) throws IOException {
    Assert.notNull(tokens);
    Assert.notNull(output);

    // Serializes through toString, so the wire text is the same joined form that compareTo
    // compares.
    TokenList tokenList = new TokenList(tokens);
    ByteArrayCodec.writeBytes(tokenList.toString().getBytes(strings[1]), output);
  }

  public TokenList(String[] tokens) {
    this(tokens, null);
  }

  private TokenList(String[] tokens,
                    byte[] rawBytes) {
    Assert.notNull(tokens);
    this.rawBytes = rawBytes;
    this.tokens = tokens;
  }

  /**
   * The array is cloned so callers cannot replace or reorder this list's tokens.
   */
  public String[] getTokens() {
    return (String[]) tokens.clone();
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < tokens.length; ++i) {
      buffer.append(tokens[i]);
      if (i < tokens.length - 1) {
        buffer.append(joinSeparator);
      }
    }
    return buffer.toString();
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    } else if (!(object instanceof TokenList)) {
      return false;
    }
    TokenList that = (TokenList) object;
    return Arrays.equals(tokens, that.tokens);
  }

  /**
   * Rolling hash with multiplier 39, so token order matters, matching the element-wise equals.
   * Example: tokens {a, b} give 39 * 97 + 98 = 3881.
   */
  @Override
  public int hashCode() {
    int result = 0;
    for (int i = 0; i < tokens.length; ++i) {
      result = 39 * result + tokens[i].hashCode();
    }
    return result;
  }

  /**
   * Orders by joined text rather than by the arrays. A non-TokenList argument makes the cast throw
   * ClassCastException.
   */
  public int compareTo(Object object) {
    TokenList that = (TokenList) object;
    return toString().compareTo(that.toString());
  }

  public void writeTo(OutputStream output) throws IOException {
    Assert.notNull(output);

    // Bytes received by readTokenList are resent verbatim; only lists built locally are
    // re-encoded.
    if (rawBytes != null) {
      ByteArrayCodec.writeBytes(rawBytes, output);
    } else {
      writeTokens(tokens, output);
    }
  }

  /**
   * Walks this list in order, so the receiver's order decides the result; membership in the other
   * list uses equals. Example: {x, y} against {y, x} returns x. With no shared token,
   * NoSuchElementException is thrown.
   */
  public String findCommonToken(TokenList tokenList) {
    List tokenArray = Arrays.asList(tokenList.tokens);
    for (int i = 0; i < tokens.length; ++i) {
      if (tokenArray.contains(tokens[i])) {
        return tokens[i];
      }
    }
    throw new NoSuchElementException(strings[2]);
  }

  private final byte[] rawBytes;
  /**
   * Assigned only in the constructor. When rawBytes is set, it is the encoded form of these same
   * tokens.
   */
  private String[] tokens;
  private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars(""))};

  /**
   * Flips the lone character of a one-character input with the mask; any other length is returned
   * unchanged.
   */
  private static char[]  toXorChars  (String name) {
    byte mask = (byte) '\004';
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= mask;
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-entry key, cycling by index modulo 5, and interns the
   * result.
   */
  private static String  decodeString  (char[] name) {
    int[] key = new int[]{10, 87, 52, 98, 4};
    for (int index = 0, length = name.length; index < length; index++) {
      name[index] = (char) (name[index] ^ key[index%key.length]);
    }

    return new String(name).intern ();
  }
}
