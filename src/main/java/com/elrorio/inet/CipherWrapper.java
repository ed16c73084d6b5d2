/*
 * Adapts a javax.crypto Cipher to the BlockTransform interface. Two factories choose encrypt or
 * decrypt mode, and the private constructor builds and initialises the cipher with a key and an
 * IV. The cipher then stays open for repeated transform calls.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherWrapper implements BlockTransform {

  private static final char SEPARATOR = '/';

  private final Cipher cipher;

  public static BlockTransform createEncryptor(String cipherName, String providerName, byte[] key, byte[] initVector) {
    return new CipherWrapper(cipherName, providerName, key, initVector, Cipher.ENCRYPT_MODE);
  }

  public static BlockTransform createDecryptor(String cipherName, String providerName, byte[] key, byte[] initVector) {
    return new CipherWrapper(cipherName, providerName, key, initVector, Cipher.DECRYPT_MODE);
  }

  /**
   * Uses the named provider only when StringTools accepts providerName, and otherwise the default
   * provider lookup. The key algorithm is the transformation text up to the first '/', so
   * "AES/CBC/NoPadding" yields "AES". Any setup failure surfaces as an IllegalArgumentException
   * carrying the original message.
   */
  private CipherWrapper(String cipherName, String providerName, byte[] key, byte[] initVector, int mode) {
    try {
      this.cipher = StringTools.isValidString(providerName)
              ? Cipher.getInstance(cipherName, providerName)
              : Cipher.getInstance(cipherName);

      String algorithm = this.cipher.getAlgorithm();
      int separatorPos = algorithm.indexOf(SEPARATOR);
      if (separatorPos > 0) {
        algorithm = algorithm.substring(0, separatorPos);
      }

      SecretKeySpec skey = new SecretKeySpec(key, algorithm);
      IvParameterSpec spec = new IvParameterSpec(initVector);

      this.cipher.init(mode, skey, spec);

    } catch (Exception e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public int getBlockSize() {
    return cipher.getBlockSize();
  }

  /**
   * Cipher.update continues one multi-part operation, so chained modes carry state between calls.
   * Callers must therefore pass the data in stream order. Checked cipher exceptions are rethrown
   * unchecked.
   */
  public void transform(byte[] data, int offset, int length, byte[] out, int outOfs) {
    try {
      cipher.update(data, offset, length, out, outOfs);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
