package com.elrorio.pgp;

/**
 * Thrown when a key ring holds no secret key of the wanted id.
 */
public class SecretKeyNotFoundException extends Exception {

  private final long keyId;

  public SecretKeyNotFoundException(long keyId, Throwable cause) {
    super(Long.toHexString(keyId), cause);
    this.keyId = keyId;
  }

  public long getKeyId() {
    return keyId;
  }
}
