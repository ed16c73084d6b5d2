/*
 * Wraps a caller's stream in the layers of an OpenPGP message, writing from the outside in:
 * optional ASCII armor, optional public-key encryption, a compressed-data packet (ZIP or
 * uncompressed), an optional one-pass signature header, then a binary literal data packet. Every
 * write goes to the literal layer and, when signing, to the signature generator with the same
 * bytes. close generates the signature and then closes the layers from the innermost outward, so
 * each generator finishes its packet before the layer around it is closed. Turning off encryption
 * or signing only drops that layer; the compressed-data and literal packets are always written.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class PgpEncryptingOutputStream extends OutputStream {

  /**
   * Buffered only when armoring, and closed last so everything written by the outer layers reaches
   * the caller's stream.
   */
  private final OutputStream sink;
  private final OutputStream armorOut;
  private final OutputStream encryptOut;
  private final OutputStream compressOut;
  private final OutputStream literalOut;
  /**
   * Null when no private key is given, which turns signing off in every later step.
   */
  private final PGPSignatureGenerator signatureGenerator;

  public PgpEncryptingOutputStream(OutputStream sourceOut,
                                   int compressionType,
                                   PGPPublicKey publicKey,
                                   PGPPrivateKey privateKey,
                                   int signatureType,
                                   int hashType,
                                   String userId,
                                   String fileName,
                                   long fileLength,
                                   Date lastModified,
                                   boolean integrityCheck,
                                   boolean useCompression,
                                   boolean useAsciiArmor) throws Exception {
    int guard = PgpDecryptingInputStream.guardCounter;
    Assert.notNull(sourceOut);
    // Without armor, sink and armorOut are the caller's own stream, so each is closed from close.
    sink = useAsciiArmor ? new BufferedOutputStream(sourceOut) : sourceOut;
    armorOut = useAsciiArmor ? new ArmoredOutputStream(sink) : sink;

    // compressionType is the value handed to PGPEncryptedDataGenerator as its symmetric algorithm
    // argument; whether data is compressed is decided only by useCompression.
    encryptOut = openEncryption(armorOut, compressionType, publicKey, integrityCheck);
    compressOut = openCompression(encryptOut, useCompression);
    // The one-pass header is written into the compressed layer before the literal packet opens,
    // giving the signature-then-literal order the decrypting stream expects.
    signatureGenerator = openSigning(compressOut, privateKey, signatureType, hashType, userId);
    // fileLength goes into the literal packet header as its declared length, so the bytes written
    // should total that length.
    literalOut = new PGPLiteralDataGenerator().open(compressOut, PGPLiteralData.BINARY, fileName, fileLength, lastModified);
    if (guard != 0) {
      AbstractEvent.dispatchDepth++;
    }
  }

  @Override
  public void write(int b) throws IOException {
    literalOut.write(b);
    try {
      updateSignature(b);
    } catch (Exception e) {
      throw wrapException(e);
    }
  }

  @Override
  public void write(byte[] buf, int offset, int size) throws IOException {
    literalOut.write(buf, offset, size);
    try {
      updateSignature(buf, offset, size);
    } catch (Exception e) {
      throw wrapException(e);
    }
  }

  @Override
  public void close() throws IOException {
    try {
      // The signature is produced before any layer closes; the finally block still closes every
      // layer when signing fails.
      generateSignature();
    } catch (Exception e) {
      throw wrapException(e);
    } finally {
      IOTools.close(literalOut);
      IOTools.close(compressOut);
      IOTools.close(encryptOut);
      IOTools.close(armorOut);
      IOTools.close(sink);
    }
  }

  private IOException wrapException(Exception e) {
    IOException ioe = new IOException(e.getMessage());
    ioe.initCause(e);
    return ioe;
  }

  private OutputStream openEncryption(OutputStream source, int compressionType, PGPPublicKey publicKey,
                                      boolean integrityCheck) throws Exception {
    if (publicKey == null) {
      return source;
    }
    // A fresh SecureRandom per stream supplies the session key material.
    PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(
      compressionType, integrityCheck, new SecureRandom(), provider);
    encryptedDataGenerator.addMethod(publicKey);
    // Passing a buffer makes the generator write partial-length packets, so the total encrypted
    // size need not be known in advance.
    return encryptedDataGenerator.open(source, new byte[1024]);
  }

  private OutputStream openCompression(OutputStream outputStream, boolean useCompression) throws Exception {
    int compression = useCompression ? PGPCompressedData.ZIP : PGPCompressedData.UNCOMPRESSED;
    PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(compression);
    // Even with compression off the data sits inside a compressed-data packet marked UNCOMPRESSED,
    // so the decrypting side always sees the same layout.
    return new BufferedOutputStream(compressedDataGenerator.open(outputStream));
  }

  private PGPSignatureGenerator openSigning(OutputStream outputStream, PGPPrivateKey privateKey, int signatureType,
                                            int hashType, String userId) throws Exception {
    if (privateKey == null) {
      return null;
    }
    PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(signatureType, hashType, provider);
    // A binary-document signature hashes the bytes exactly as written, with no line-ending
    // handling.
    signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
    if (userId != null) {
      PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
      // The signer's user ID is added as a non-critical hashed subpacket, and only when one is
      // given.
      spGen.setSignerUserID(false, userId);
      signatureGenerator.setHashedSubpackets(spGen.generate());
    }
    // Passing false marks this one-pass header as not nested, as the only signature over the data.
    signatureGenerator.generateOnePassVersion(false).encode(outputStream);
    return signatureGenerator;
  }


  private void updateSignature(int b) throws Exception {
    if (signatureGenerator != null) {
      signatureGenerator.update((byte) b);
    }
  }

  private void updateSignature(byte[] buf, int offset, int size) throws Exception {
    if (signatureGenerator != null) {
      signatureGenerator.update(buf, offset, size);
    }
  }

  private void generateSignature() throws Exception {
    if (signatureGenerator != null) {
      PGPSignature signature = signatureGenerator.generate();
      // Called from close while literalOut is still open, because the signature bytes are written
      // into that stream.
      signature.encode(literalOut);
    }
  }

  // First step of decoding an obfuscated string constant.
  private static char[] prepareChars(String source) {
    char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 44;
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
          key = 97;
          break;
        case 1:
          key = 48;
          break;
        case 2:
          key = 20;
          break;
        case 3:
          key = 34;
          break;
        default:
          key = 44;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

  /**
   * Security provider name passed to both the encryption and signature generators.
   */
  private static final String provider = decodeString(prepareChars(""));

}
