package com.elrorio.inet;

import java.security.KeyPair;

/**
 * Parses a key pair.
 */
public interface KeyPairParser {

  /**
   * Parses a key pair from the specified content.
   *
   * @param keyContent key content
   * @param keyPassword password for key decryption
   * @return KeyPair
   *
   * @throws CryptoException in case exception occures
   */
  KeyPair parseKeyPair(byte[] keyContent, String keyPassword) throws CryptoException;

}
