package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Converts between a <code>String</code> representation and an
 * <code>EncodedPayload</code>.
 *
 * @see EncodedPayload
 */
public final class AddressCodec {
  private static final String STRING_DELIMITER_A = "";
  private static final String STRING_DELIMITER_B = "";

  private static final int ADDRESS_LENGTH = 4;

  private static final String[] decodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  /**
   * Formats the passed address as a <code>String</code>.
   *
   * @param address     the address to format
   * @param includeHost <code>true</code> to include the address
   *                    family, otherwise
   *                    <code>false</code>
   * @param includeBytes <code>true</code> to include the IP address
   *                     bytes, otherwise <code>false</code>
   * @return a string representation of the address
   * @see EncodedPayload
   */
  public static String format(EncodedPayload address, boolean includeHost, boolean includeBytes) {
    byte[] bytes = address.getBytes();
    int port = address.getPort();

    StringBuffer string = new StringBuffer();
    string.append(STRING_DELIMITER_A);

    if (includeHost) {
      string.append(address.getMode());
    }
    string.append(STRING_DELIMITER_B);

    if (includeBytes) {
      for (int i = 0; i < bytes.length; i++) {
        if (i > 0) {
          string.append(STRING_DELIMITER_B);
        }
        string.append(bytes[i] & 0xFF);
      }
    }
    string.append(STRING_DELIMITER_B);
    string.append(port);

    string.append(STRING_DELIMITER_A);
    return string.toString();
  }

  /**
   * Parses the generated output of <code>format()</code>. Where the string
   * holds no address family or no address bytes, the supplied defaults are
   * used.
   *
   * @param string        the address to parse
   * @param defaultFamily the address family used when the string has none
   * @param defaultBytes  the IP address used when the string has none
   * @return an instance of <code>EncodedPayload</code> for the specified values
   * @throws IllegalArgumentException if the string is malformed or no
   *                                  family or address bytes are available
   */
  public static EncodedPayload parse(String string, TransferMode defaultFamily, byte[]
    defaultBytes) {
    String[] tokens = StringTools.split(string, STRING_DELIMITER_B, true);
    Assert.greaterOrEqual(tokens.length, ADDRESS_LENGTH, decodedStrings[1]);

    TransferMode family = (tokens[1].length() > 0)
      ? TransferMode.fromString(tokens[1]) : defaultFamily;

    Assert.notNull(family);

    byte[] bytes = null;
    if (tokens[2].length() > 0) {
      bytes = new byte[ADDRESS_LENGTH];
      String[] byteTokens = StringTools.split(tokens[2], STRING_DELIMITER_B, false);
      Assert.areEqual(byteTokens.length, ADDRESS_LENGTH, decodedStrings[0]);

      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = (byte) Integer.parseInt(byteTokens[i]);
      }
    }
    else {
      bytes = defaultBytes;
    }
    Assert.notNull(bytes);

    int port = Integer.parseInt(tokens[3]);

    return new EncodedPayload(bytes, port, family);
  }

  private AddressCodec() {
    //disallow creating instances of this class
  }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 6);
        }
        return chars;
    }

    // XOR with a key that cycles over five values
    private static String decodeString(char[] chars) {
        char[] obfuscatedStringChars = chars;
        int length = obfuscatedStringChars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 127; break;
                case 1: key = 46; break;
                case 2: key = 45; break;
                case 3: key = 127; break;
                default: key = 6; break;
            }
            obfuscatedStringChars[i] = (char)(obfuscatedStringChars[i] ^ key);
        }
        return (new String(obfuscatedStringChars)).intern();
    }
}
