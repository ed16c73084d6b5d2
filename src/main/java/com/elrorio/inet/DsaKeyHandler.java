/*
 * Decodes a DSA private key. parseKey treats the context data as an outer length-prefixed blob,
 * opens its payload with a second reader, skips one leading big integer, then reads p, g, q, y and
 * x. From these it builds matching public and private specs labeled with algorithmName.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyHandler extends PrivateKeyDecoder {
  private static final String algorithmName = decodeXor(toXorChars(""));

  @Override
  protected String getAlgorithmName() {
    return algorithmName;
  }

  @Override
  protected KeyPairSpec parseKey(CryptoContext context) throws IOException {
    int mode = PrivateKeyDecoder.counter;
    DataReader2 secretInput = new DataReader2(new ByteArrayInputStream(context.getData()));
    // The inner payload gets its own reader, so the integers are read only from that payload.
    DataReader2 clearInput = new DataReader2(new ByteArrayInputStream(secretInput.readBytes()));

    clearInput.readBigInteger(); // leading value is skipped
    // The read order is p, g, q, while both specs take (value, p, q, g). Reordering these reads
    // would swap the parameters.
    BigInteger p = clearInput.readBigInteger();
    BigInteger g = clearInput.readBigInteger();
    BigInteger q = clearInput.readBigInteger();
    BigInteger y = clearInput.readBigInteger();
    BigInteger x = clearInput.readBigInteger();
    KeyPairSpec spec = new KeyPairSpec(algorithmName,
        new DSAPublicKeySpec(y, p, q, g),
        new DSAPrivateKeySpec(x, p, q, g));
    if (mode != 0) {
      AbstractEvent.counter++;
    }
    return spec;
  }


  /**
   * Flips the lone character of a one-character input with the mask; any other length is returned
   * unchanged.
   */
  private static char[]  toXorChars  (String name) {
    byte mask = (byte) 'L';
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
  private static String  decodeXor  (char[] name) {
    int[] key = new int[]{127, 80, 56, 40, 76};
    for (int index = 0, length = name.length; index < length; index++) {
      name[index] = (char) (name[index] ^ key[index%key.length]);
    }

    return new String(name).intern ();
  }
}
