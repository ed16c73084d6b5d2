package com.elrorio.pgp;

import java.io.File;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Creates the objects that encrypt, decrypt and sign with OpenPGP.
 */
public interface PgpFactory {

  /**
   * @param publicKey      the key to encrypt with, or <code>null</code> to sign only
   * @param privateKey     the key to sign with, or <code>null</code> not to sign
   * @param userId         the user id of the signing key
   * @param integrityCheck whether the encrypted data carries an integrity check
   * @param compress       whether the data is compressed
   * @param armor          whether the output is ASCII armored
   */
  Encrypter createEncrypter(PGPPublicKey publicKey, PGPPrivateKey privateKey, String userId, boolean integrityCheck,
                            boolean compress, boolean armor);

  /**
   * @param secretKeyRing  the keys to decrypt with
   * @param passphrase     the passphrase of the secret keys
   * @param publicKeyRing  the keys to verify the signature with, or <code>null</code> not to verify
   */
  Decrypter createDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing);

  /**
   * @param privateKey the key to certify with
   */
  KeySigner createKeySigner(PGPPrivateKey privateKey);

  /**
   * @param publicKeyRing the keys to verify detached signatures with
   */
  Verifier createVerifier(PGPPublicKeyRing publicKeyRing);

  interface Encrypter {
    void encrypt(File source, File target) throws Exception;
  }

  interface Decrypter {
    void decrypt(File source, File target) throws Exception;

    byte[] decrypt(byte[] encrypted) throws Exception;
  }

  interface Verifier {
    /**
     * Verifies a detached signature of the data.
     *
     * @throws java.security.SignatureException if the signature does not match the data
     * @throws PublicKeyNotFoundException if the key ring lacks the signing key
     */
    void process(byte[] signedData, byte[] signature) throws Exception;
  }

  interface KeySigner {
    /**
     * @return the key with a certification of each of its user ids added
     */
    PGPPublicKey sign(PGPPublicKey key) throws Exception;
  }
}
