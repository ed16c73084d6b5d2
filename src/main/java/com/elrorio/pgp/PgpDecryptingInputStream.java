/*
 * Presents the plaintext of an OpenPGP message as an InputStream, optionally decrypting it and
 * checking a one-pass signature. The constructor does all parsing up front: it decodes armored or
 * binary input, decrypts with the secret ring when one is given, unwraps one compression layer,
 * and leaves dataStream positioned at the literal data. Each read feeds the bytes it returns into
 * the signature when verification is active. close releases the streams and only then checks the
 * integrity packet and the trailing signature, so those failures surface after the caller has
 * already consumed the data, and the signature covers only the bytes actually read.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpDecryptingInputStream extends InputStream {

  /**
   * Caller's raw stream, closed last in close.
   */
  private final InputStream source;

  /**
   * Factory positioned after the literal data, kept so close can read the signature list that
   * follows it in a signed message.
   */
  private final PGPObjectFactory objectFactory;
  /**
   * Stays null when there is nothing to verify, which makes both updateSignature overloads and
   * verifySignature do nothing.
   */
  private PGPOnePassSignature signature;
  private InputStream dataStream;
  /**
   * Set only when the message was decrypted, so close runs the integrity check for encrypted input
   * alone.
   */
  private PGPPublicKeyEncryptedData publicEncryptedData;

  public static int guardCounter;

  private static final String[] messages = new String[]{
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars("")),
    decodeString(prepareChars(""))
  };

  public PgpDecryptingInputStream(InputStream sourceStream, PGPSecretKeyRing secretKeyRing, char[] passphrase,
                                  PGPPublicKeyRing publicKeyRing) throws IOException {
    int guard = guardCounter;
    Assert.notNull(sourceStream);
    source = sourceStream;
    try {
      // getDecoderStream accepts both ASCII-armored and binary input, so callers need not know
      // which form they hold.
      PGPObjectFactory pgpObjectFactory = new PGPObjectFactory(PGPUtil.getDecoderStream(this.source));
      // With a secret ring this is the first object inside the decrypted payload; without one it
      // is the first non-marker object of the raw message.
      Object object = unwrapObject(pgpObjectFactory, secretKeyRing, passphrase);
      if (object instanceof PGPCompressedData) {
        // Only one compression layer is unwrapped; a further compressed packet inside would not
        // match the literal or signature checks below and ends in the format error.
        pgpObjectFactory = new PGPObjectFactory(new BufferedInputStream(((PGPCompressedData) object).getDataStream()));
        object = pgpObjectFactory.nextObject();
      }
      objectFactory = pgpObjectFactory;
      parse:
      {
        // Plain literal data carries no signature, so the stream reads it directly with
        // verification off.
        if (object instanceof PGPLiteralData) {
          signature = null;
          dataStream = ((PGPLiteralData) object).getInputStream();
          if (guard == 0) {
            break parse;
          }
        }
        // One-pass layout: signature list, then literal data, then the signature itself; only the
        // first one-pass signature is used, and without a public ring the data is returned
        // unverified.
        if (object instanceof PGPOnePassSignatureList) {
          if (publicKeyRing != null) {
            signature = ((PGPOnePassSignatureList) object).get(0);
            // findSignerKey reads the key ID from the signature just assigned, so the assignment
            // must come before this call.
            signature.initVerify(findSignerKey(publicKeyRing), messages[2]);
            if (guard != 0) {
              this.signature = null;
            }
          } else {
            this.signature = null;
          }
          // If the object after the signature list is not literal data, the cast fails and the
          // generic handler below wraps it as an IOException.
          dataStream = ((PGPLiteralData) objectFactory.nextObject()).getInputStream();
          if (guard == 0) {
            break parse;
          }
        }
        // Reached for any object that is neither literal data nor a one-pass signature list.
        throw new IOException(messages[5]);
      }
    } catch (SecretKeyNotFoundException e) {
      // Both key-lookup failures put the missing key ID into the message so the caller can tell
      // which key the ring lacks.
      throw new IOException(messages[4] + e.getKeyId() + messages[6]);
    } catch (PublicKeyNotFoundException e) {
      throw new IOException(messages[7] + e.getKeyId() + messages[6]);
    } catch (Exception e) {
      throw wrapException(e);
    }
  }

  @Override
  public int read() throws IOException {
    // At end of stream the value is -1, which updateSignature skips so it is never hashed.
    int bite = dataStream.read();
    try {
      updateSignature(bite);
    } catch (Exception e) {
      throw wrapException(e);
    }
    return bite;
  }

  @Override
  public int read(byte[] buf, int offset, int length) throws IOException {
    // The count actually read, not the requested length, goes to the signature; asking for 8192
    // bytes and getting 100 hashes exactly 100, and -1 at end hashes nothing.
    int result = dataStream.read(buf, offset, length);
    try {
      updateSignature(buf, offset, result);
    } catch (Exception e) {
      throw wrapException(e);
    }
    return result;

  }

  @Override
  public void close() throws IOException {
    // Streams are closed before verification; the integrity check runs only for
    // integrity-protected encrypted data, and verifySignature reads the trailing signature from
    // objectFactory.
    IOTools.close(dataStream);
    IOTools.close(source);
    try {
      if (publicEncryptedData != null && publicEncryptedData.isIntegrityProtected() && !publicEncryptedData.verify()) {
        throw new PGPException("integrity check failed");
      }
      verifySignature();
    } catch (Exception e) {
      throw wrapException(e);
    }
  }

  private Object unwrapObject(PGPObjectFactory pgpObjectFactory, PGPSecretKeyRing secretKeyRing,
                              char[] passphrase) throws Exception {
    // Without a secret ring the input is treated as unencrypted, and leading marker packets are
    // skipped.
    if (secretKeyRing == null) {
      return nextNonMarker(pgpObjectFactory);
    }
    PGPEncryptedDataList encryptedData = findEncryptedData(pgpObjectFactory);
    // Only the first encrypted-data entry is used, and it is cast to the public-key type, so a
    // message whose first entry is of another kind fails here.
    publicEncryptedData =
      (PGPPublicKeyEncryptedData) encryptedData.getEncryptedDataObjects().next();
    PGPPrivateKey privateKey =
      findPrivateKey(secretKeyRing, publicEncryptedData.getKeyID(), passphrase);
    InputStream inputStream = publicEncryptedData.getDataStream(privateKey, messages[2]);
    PGPObjectFactory factory = new PGPObjectFactory(inputStream);
    return factory.nextObject();
  }

  private PGPPrivateKey findPrivateKey(PGPSecretKeyRing secretKeyRing, long keyId,
                                       char[] passphrase) throws PGPException, NoSuchProviderException, SecretKeyNotFoundException {
    PGPSecretKey secretKey = secretKeyRing.getSecretKey(keyId);
    if (secretKey == null) {
      // A ring without that key ID becomes SecretKeyNotFoundException, which the constructor turns
      // into an IOException naming the ID.
      throw new SecretKeyNotFoundException(keyId, null);
    }
    return secretKey.extractPrivateKey(passphrase, messages[2]);

  }

  private PGPPublicKey findSignerKey(PGPPublicKeyRing publicKeyRing) throws PGPException, PublicKeyNotFoundException {
    // Requires signature to be set already; the lookup uses the key ID recorded in the one-pass
    // header.
    PGPPublicKey publicKey = publicKeyRing.getPublicKey(signature.getKeyID());
    if (publicKey == null) {
      throw new PublicKeyNotFoundException(signature.getKeyID(), null);
    }
    return publicKey;
  }

  /**
   * Marker packets carry no content and are skipped; running out of objects first is reported as
   * an error instead of returning null.
   */
  private Object nextNonMarker(PGPObjectFactory factory) throws Exception {
    Object object;
    do {
      object = factory.nextObject();
      if (object == null) {
        throw new Exception(messages[1]);
      }
    } while (object instanceof PGPMarker);
    return object;
  }

  /**
   * Discards every object before the first encrypted-data list, such as markers; reaching the end
   * without one raises an IOException.
   */
  private PGPEncryptedDataList findEncryptedData(PGPObjectFactory factory) throws IOException {
    Object object;
    do {
      object = factory.nextObject();
    } while (object != null && !(object instanceof PGPEncryptedDataList));
    if (object == null) {
      throw new IOException(messages[3]);
    }
    return (PGPEncryptedDataList) object;
  }

  private void updateSignature(int b) throws Exception {
    if (b != -1 && signature != null) {
      signature.update((byte) b);
    }
  }

  private void updateSignature(byte[] buf, int offset, int size) throws Exception {
    if (size != -1 && signature != null) {
      signature.update(buf, offset, size);
    }
  }

  /**
   * Verification is skipped when no signature was set up, including unsigned messages and signed
   * ones read without a public ring.
   */
  private void verifySignature() throws Exception {
    if (signature == null) {
      return;
    }
    // The object after the literal data is expected to be the signature list, and only its first
    // signature is compared against the hashed data.
    PGPSignatureList signatureList = (PGPSignatureList) objectFactory.nextObject();
    if (!signature.verify(signatureList.get(0))) {
      throw new Exception(messages[0]);
    }
  }

  /**
   * Keeps the original message and attaches the original exception as cause, so the failure's
   * detail and stack survive inside the IOException.
   */
  private IOException wrapException(Exception e) {
    IOException ioe = new IOException(e.getMessage());
    ioe.initCause(e);
    return ioe;
  }

  // First step of decoding an obfuscated string constant.
  private static char[] prepareChars(String source) {
    char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 58;
    }
    return chars;
  }

  // Second step of decoding an obfuscated string constant.
  private static String decodeString(char[] source) {
    int size = source.length;
    char[] chars = source;
    for (int i = 0; i < size; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 115;
          break;
        case 1:
          key = 52;
          break;
        case 2:
          key = 76;
          break;
        case 3:
          key = 71;
          break;
        default:
          key = 58;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

}
