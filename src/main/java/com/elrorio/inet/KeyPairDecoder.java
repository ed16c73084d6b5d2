/*
 * Reads a marker-delimited text key into a KeyPair. The text is split into lines, and key/value
 * header lines are collected from the top. The remaining lines are joined and Base64-decoded into
 * a binary record that is read field by field into a KeyBundle. A subclass supplies the key type
 * and turns the bundle into a KeyPairSpec that generates the pair.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** This class parses a PEM-encoded <code>KeyPair</code>. **/

public abstract class KeyPairDecoder implements KeyPairParser
{
  
  /**
   * When true, the loops in parseKeyData, splitLines and parseHeaders stop after one pass. The
   * field is public and static, so setting it affects every decoder.
   */
  public static boolean singleIteration = false;
  
  private static final String beginMarker = xorDecode(toXorChars(""));
  private static final String endMarker = xorDecode(toXorChars(""));
  private static final String emptyString = "";
  private static final String charset = xorDecode(toXorChars(""));

  private final Base64 base64 = new Base64();

  private static final String[] strings =
  {
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
  };

  /**
   * Decodes a <code>KeyPair</code> from raw data.
   *
   * @param keyData the raw key data
   * @param passphrase the passphrase; must not be null
   *
   * @return the decoded <code>KeyPair</code>
   *
   * @throws CryptoException if the data could not be parsed
   */

  public KeyPair parseKeyPair(byte[] keyData, String passphrase)
    throws CryptoException
  {
    Assert.notNull(keyData);
    Assert.notNull(passphrase);

    KeyBundle bundle = parseKeyData(keyData);

    try
    {
      // A bundle marked custom is refused before the subclass is asked to build it.
      if (bundle.isCustom())
        throw new CryptoException(strings[1]);
      KeyPairSpec spec = buildKeyPair(bundle);
      return spec.generateKeyPair();
    }
    catch (IOException e)
    {
      throw new CryptoException(e.getMessage());
    }
    catch (GeneralSecurityException e)
    {
      throw new CryptoException(e.getMessage());
    }
  }

  protected abstract KeyPairSpec buildKeyPair(KeyBundle bundle)
    throws IOException;

  protected abstract String getKeyType();

  private KeyBundle parseKeyData(byte[] keyData)
  {
	boolean b = singleIteration;
    Assert.notNull(keyData);

    try
    {
      String[] lines = splitLines(new String(keyData, charset));
      HashMap headers = new HashMap();
      int i = parseHeaders(lines, headers);
      StringBuffer key = new StringBuffer();
      while (i < lines.length)
      {
        key.append(lines[i]);
        ++i;
        if (b) break;
      }
      // Lines are joined with no separators, so the Base64 body may be wrapped over any number of
      // lines.
      byte[] ssh = base64.decode(key.toString().toCharArray());
      SshDataReader reader = new SshDataReader(new ByteArrayInputStream(ssh));

      // Each read consumes the next field of one stream: a header, leading bytes, the algorithm
      // string, curve bytes, then key data. Reordering these calls would misread every field.
      reader.readHeader();
      byte[] leadingBytes = reader.readBytes();
      String algorithm = reader.readString();
      byte[] curve = reader.readBytes();
      byte[] data = reader.readBytes();

      return new KeyBundle(getKeyType(), algorithm, headers, leadingBytes, curve, data);
    }
    catch (Exception e)
    {
      // Every failure in splitting or reading is reported as the same IllegalArgumentException and
      // loses the cause; only errors from the subclass step become CryptoException.
      throw new IllegalArgumentException(strings[0]);
    }
  }

  private String[] splitLines(String data)
    throws IOException
  {
	boolean b = singleIteration;
    BufferedReader reader = new BufferedReader(new StringReader(data));

    // For empty text, readLine returns null and startsWith throws NullPointerException, which
    // parseKeyData converts to IllegalArgumentException.
    Assert.isTrue(reader.readLine().startsWith(beginMarker), strings[0]);

    List lines = new ArrayList();
    String line = reader.readLine();
    while (line != null)
    {
      lines.add(line);
      line = reader.readLine();
      if (b) break;
    }

    // The last line is removed and must start with the end marker, so the array holds only the
    // lines between the markers.
    Assert.isTrue(((String)lines.remove(lines.size() - 1)).startsWith(endMarker), strings[0]);

    return (String[])lines.toArray(new String[lines.size()]);
  }

  private int parseHeaders(String[] lines, Map headers)
  {
	boolean b = singleIteration;
    int i = 0;
    int j = lines[i].indexOf(emptyString);
    while (i < lines.length && j >= 0)
    {
      // Text before position j becomes the key and text after it the value, or the empty constant
      // when j is the last character. The returned index is the first line not taken as a header.
      String key = lines[i].substring(0, j).trim();
      String value = j < lines[i].length() - 1 ? lines[i].substring(j + 1).trim() :
        emptyString;
      headers.put(key, value);
      i++;
      j = lines[i].indexOf(emptyString);
      if (b) break;
    }
    return i;
  }

  /** {@inheritDoc} **/

  @Override
  public boolean equals(Object object)
  {
    if (this == object)
      return true;
    if (object == null)
      return false;
    // Two decoders are equal exactly when they have the same concrete class.
    return getClass().equals(object.getClass());
  }


  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x15);
    }
    return chars;
  }


  // Decodes an obfuscated string constant with a repeating five-byte XOR key.
  private static String xorDecode(char[] chars)
  {
    char[] result = chars;
    for (int k = 0, len = result.length; k < len; k++)
    {
      char c;
      switch (k % 5)
      {
        default:
          c = (char)(result[k] ^ 0x15);
        break;

        case 0:
          c = (char)(result[k] ^ 0x6B);
        break;

        case 1:
          c = (char)(result[k] ^ 0x1D);
        break;

        case 2:
          c = (char)(result[k] ^ 0x19);
        break;

        case 3:
          c = (char)(result[k] ^ 0x65);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
