/*
 * Reads and writes a public key as an OpenPGP key file through the PublicKeyImporter and
 * PublicKeyExporter interfaces. Writing produces ASCII-armored output. With a private key set,
 * setPublicKey builds a self-certified key ring for the identity, using the key both as master and
 * as subkey. Without one, it writes a lone public key packet. Reading accepts armored or binary
 * data and returns the first encryption-capable key across all rings. The file must be non-null;
 * any failure surfaces as an IOException carrying only the original message.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpPublicKeyFile implements PublicKeyExporter, PublicKeyImporter {

  public PgpPublicKeyFile(File file, String identity, PrivateKey privateKey) {
    setFile(file);
    setIdentity(identity);
    setPrivateKey(privateKey);
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    Assert.notNull(file);
    this.file = file;
  }

  public String getIdentity() {
    return identity;
  }

  public void setIdentity(String identifier) {
    identity = identifier;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public void setPrivateKey(PrivateKey key) {
    privateKey = key;
  }

  public void setPublicKey(PublicKeyRecord record) throws IOException {
    // Opening the stream truncates the file before anything is encoded, so a failure part way
    // leaves it empty or partial.
    FileOutputStream fileOutput = new FileOutputStream(file);
    OutputStream output = new ArmoredOutputStream(fileOutput);
    try {
      // The private key is needed to certify the ring, and the identity becomes that ring's user
      // ID.
      if (privateKey != null) {
        writeKeyRing(record, output);
        return;
      }
      writeKey(record, output);
    }
    catch (Exception e) {
      // Rewraps every failure as an IOException with the same message, without attaching the
      // cause.
      throw new IOException(e.getMessage());
    }
    finally {
      // The armored stream is closed first so its trailer is written before the file stream is
      // closed.
      IOTools.close(output);
      IOTools.close(fileOutput);
    }
  }

  public PublicKeyRecord getPublicKey() throws IOException {
    // getDecoderStream detects armor and strips it when present, so both armored and binary files
    // read the same way.
    InputStream input = PGPUtil.getDecoderStream(new FileInputStream(file));
    try {
      PGPPublicKeyRingCollection keyRings = new PGPPublicKeyRingCollection(input);
      Iterator ringIterator = keyRings.getKeyRings();
      while (ringIterator.hasNext()) {
        PGPPublicKeyRing keyRing = (PGPPublicKeyRing) ringIterator.next();
        Iterator keyIterator = keyRing.getPublicKeys();
        while (keyIterator.hasNext()) {
          PGPPublicKey pgpPublicKey = (PGPPublicKey) keyIterator.next();
          // The first key in ring order that can encrypt wins; signing-only keys such as DSA are
          // passed over.
          if (pgpPublicKey.isEncryptionKey()) {
            return new PublicKeyRecord(pgpPublicKey.getKey(strings[0]), pgpPublicKey.getCreationTime());
          }
        }
      }
      // Reached when no ring holds an encryption key; this IOException is itself caught below and
      // rethrown with the same message.
      throw new IOException(strings[1]);
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    finally {
      IOTools.close(input);
    }
  }

  /**
   * The same key pair serves as master and as subkey, with different algorithm ids: for RSA the
   * master gets RSA_GENERAL and the subkey RSA_ENCRYPT. The generator protects the secret ring
   * with AES-256 and the passphrase, but only the public ring is encoded to the output.
   */
  private void writeKeyRing(PublicKeyRecord record, OutputStream output) throws Exception {
    KeyPair keyPair = new KeyPair(record.getKey(), privateKey);
    PGPKeyPair masterKey = new PGPKeyPair(toAlgorithmId(record.getKey().getAlgorithm(), false), keyPair, record.getCreationDate(), strings[0]);
    PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, masterKey, identity, PGPEncryptedData.AES_256, passphrase, true, null, null, new SecureRandom(), strings[0]);
    generator.addSubKey(new PGPKeyPair(toAlgorithmId(record.getKey().getAlgorithm(), true), keyPair, record.getCreationDate(), strings[0]));
    generator.generatePublicKeyRing().encode(output);
  }

  private void writeKey(PublicKeyRecord record, OutputStream output) throws Exception {
    new PGPPublicKey(toAlgorithmId(record.getKey().getAlgorithm(), true), record.getKey(), record.getCreationDate(), strings[0]).encode(output);
  }

  /**
   * Matches the name, ignoring case, against three names held in strings for RSA, DSA and ElGamal.
   * The encryption flag picks the encrypt-only variant for RSA and ElGamal, while DSA gets the
   * same id either way. Any other name throws IllegalArgumentException.
   */
  private static int toAlgorithmId(String algorithmName, boolean encryption) {
    if (algorithmName.equalsIgnoreCase(strings[4])) {
      return encryption ? PGPPublicKey.RSA_ENCRYPT : PGPPublicKey.RSA_GENERAL;
    }
    if (algorithmName.equalsIgnoreCase(strings[3])) {
      return PGPPublicKey.DSA;
    }
    if (algorithmName.equalsIgnoreCase(strings[5])) {
      return encryption ? PGPPublicKey.ELGAMAL_ENCRYPT : PGPPublicKey.ELGAMAL_GENERAL;
    }
    throw new IllegalArgumentException(strings[2] + algorithmName);
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7c;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 98;
          break;
        case 2:
          key = 32;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 124;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  protected File file;
  protected String identity;
  protected PrivateKey privateKey;
  private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
  private static final char[] passphrase = decodeString(toXorChars("")).toCharArray();

}
