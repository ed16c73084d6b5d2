package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Provides a facility for creating <tt>BlockTransform</tt>'s for performing
 * encryption and decryption.
 */
public interface CipherFactory {

    /**
     * Returns the key length.
     *
     * @return length of key
     */
    int getKeyLength();

    /**
     * Returns the IV length.
     *
     * @return length of IV
     */
    int getIvLength();

    /**
     * Create an encrypting <tt>BlockTransform</tt> with the given key and iv.
     *
     * @param key an array of bytes representing the key
     * @param iv an array of bytes representing the IV
     * @return the configured encrypting transform
     */
    BlockTransform createEncryptor(byte[] key, byte[] iv);

    /**
     * Create a decrypting <tt>BlockTransform</tt> with the given key and iv.
     *
     * @param key an array of bytes representing the key
     * @param iv an array of bytes representing the IV
     * @return the configured decrypting transform
     */
    BlockTransform createDecryptor(byte[] key, byte[] iv);

    /**
     * <p>
     * This class provides centralized registration and configuration of encryption algorithms.
     * </p>
     */
    class CipherRegistry {
      private final HashMap entries = new HashMap();
      private static CipherRegistry instance;

      private static final String[] strings =
      {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      };

      /**
       * Returns the shared instance, creating it on first use.
       *
       * @return the shared instance
       */

      public synchronized static CipherRegistry getInstance() {
        if (instance == null)
          instance = new CipherRegistry();
        return instance;
      }

      public CipherRegistry() {
      }

      /**
       * Creates a copy of a specified factory.
       *
       * @param factory the source factory for the copy
       */

      public CipherRegistry(CipherRegistry factory) {
        Assert.notNull(factory);
        entries.putAll(factory.entries);
      }

      /**
       * Registers a new cipher algorithm.
       *
       * @param type the user-visible name of the algorithm
       * @param algorithm the JCE string for the algorithm
       * @param keySize the key size
       */

      public void register(String type, String algorithm, int keySize) {
        Assert.isTrue(!containsAlgorithm(type), strings[0]);
        entries.put(type.toUpperCase(), new CipherSpec(type, algorithm, keySize));
      }

      /**
       * Unregisters a cipher algorithm.
       *
       * @param type the user-visible name of the algorithm to unregister.
       */

      public void unregister(String type) {
        Assert.isTrue(containsAlgorithm(type), strings[1]);
        entries.remove(type.toUpperCase());
      }

      /**
       * Unregisters all algorithms.
       */

      public void clear() {
        entries.clear();
      }

      /**
       * Specifies whether an algorithm is registered.
       *
       * @param type the user-visible name of the algorithm to test
       *
       * @return <code>true</code> if the algorithm is registered; otherwise <code>false</code>
       */

      public boolean containsAlgorithm(String type) {
        return entries.containsKey(type.toUpperCase());
      }

      /**
       * Returns a <code>Cipher</code> instance for a specified algorithm.
       *
       * @param type the user-visible name of the algorithm
       *
       * @return a <code>Cipher</code>
       *
       * @throws NoSuchAlgorithmException
       * @throws NoSuchPaddingException
       */

      public Cipher getCipher(String type)
        throws NoSuchAlgorithmException, NoSuchPaddingException
      {
        return getEntry(type).createCipher();
      }

      /**
       * Returns a <code>Cipher</code> instance for a specified algorithm and initializes it in encryption mode.
       *
       * @param type the user-visible name of the algorithm
       * @param params the initialization parameters for the cipher
       *
       * @return an initialized <code>Cipher</code>
       *
       * @throws NoSuchAlgorithmException
       * @throws NoSuchPaddingException
       * @throws InvalidAlgorithmParameterException
       * @throws InvalidKeyException
       */

      public Cipher createEncryptCipher(String type, KeyProvider params)
        throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException
      {
        return getEntry(type).initCipher(params, Cipher.ENCRYPT_MODE);
      }

      /**
       * Returns a <code>Cipher</code> instance for a specified algorithm and initializes it in decryption mode.
       *
       * @param type the user-visible name of the algorithm
       * @param params the initialization parameters for the cipher
       *
       * @return an initialized <code>Cipher</code>
       *
       * @throws NoSuchAlgorithmException
       * @throws NoSuchPaddingException
       * @throws InvalidAlgorithmParameterException
       * @throws InvalidKeyException
       */

      public Cipher createDecryptCipher(String type, KeyProvider params)
        throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException
      {
        return getEntry(type).initCipher(params, Cipher.DECRYPT_MODE);
      }

      /**
       * Returns the JCE string for a specified algorithm.
       *
       * @param type the user-visible name of the algorithm
       *
       * @return the algorithm string
       */

      public String getAlgorithm(String type) {
        return getEntry(type).getAlgorithm();
      }

      /**
       * Returns the key size for a specified algorithm.
       *
       * @param type the user-visible name of the algorithm
       *
       * @return the key size
       */

      public int getKeySize(String type) {
        return getEntry(type).getKeySize();
      }

      private CipherSpec getEntry(String type) {
        Assert.isTrue(containsAlgorithm(type), strings[1]);
        return (CipherSpec)entries.get(type.toUpperCase());
      }


      private static char[] toXorChars(String string)
      {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
        {
          chars[0] = (char)(chars[0] ^ 0x45);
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
              c = (char)(result[k] ^ 0x45);
            break;

            case 0:
              c = (char)(result[k] ^ 0x29);
            break;

            case 1:
              c = (char)(result[k] ^ 0x25);
            break;

            case 2:
              c = (char)(result[k] ^ 0x7E);
            break;

            case 3:
              c = (char)(result[k] ^ 0x5C);
            break;
          }
          result[k] = c;
        }
        return new String(result).intern();
      }
    }

}
