package com.elrorio.pgp;

/**
 * Thrown when a key ring holds no public key of the wanted id.
 */
public class PublicKeyNotFoundException extends Exception {

  private final long keyId;

  public PublicKeyNotFoundException(long keyId, Throwable cause) {
    super(Long.toHexString(keyId), cause);
    this.keyId = keyId;
  }

  public long getKeyId() {
    return keyId;
  }
}
