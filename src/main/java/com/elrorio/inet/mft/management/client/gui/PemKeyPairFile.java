/*
 * Reads and writes one private key pair as a PEM-style text file, optionally protected by a
 * password. Reading scans for one of two begin markers and collects the Base64 body up to the
 * matching end marker. It decrypts the body when a header line marks it encrypted, then rebuilds
 * both keys from the DER integer sequence. Writing encodes the private key as an RSA or DSA DER
 * sequence, then either encrypts it with a key derived from the password and a random salt or
 * writes it unencrypted. Marker, algorithm and provider names come from one string table decoded
 * at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PemKeyPairFile implements KeyPairImporter, KeyPairExporter {

  /**
   * Entries are addressed by index, so the writers and readKeyPair must agree on each position;
   * for example strings[2] is written as the encrypted-header line and later matched as that
   * line's prefix.
   */
  private final static String[] strings;

  static {
    // Decoded in the static initializer, so every entry exists before any constructor or method
    // can index into the table.
    strings = new String[]{
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars("")),
      decodeXor(xorToChars(""))
    };
  }

  /**
   * Algorithm name given to the derived SecretKeySpec when writing an encrypted key; reading uses
   * other table entries for this.
   */
  private static final String pbeAlgorithm = decodeXor(xorToChars(""));

  /**
   * Length of encryption key in bytes
   */
  private static final int keyLength = 24;

  /**
   * Only stored and returned; neither the read path nor the write path uses it.
   */
  private String alias;

  /**
   * Source for getKeyPair and target for setKeyPair; setKeyPair replaces the whole file, because
   * FileWriter truncates it on open.
   */
  protected File file;

  /**
   * A non-empty array makes setKeyPair encrypt, and it is the passphrase when an encrypted file is
   * read. The caller's array is kept by reference, so clearing it afterwards also clears it here.
   */
  protected char[] password;

  public PemKeyPairFile(String s, File file, char[] password) {
    setAlias(s);
    setFile(file);
    setPassword(password);
  }

  public PemKeyPairFile(File file, char[] password) {
    this(null, file, password);
  }

  /**
   * An empty password means setKeyPair writes the key unencrypted.
   */
  public PemKeyPairFile(File file) {
    this(file, new char[0]);
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String s) {
    alias = s;
  }

  /**
   * File accessors and the key read and write synchronize on the instance, so one read and one
   * write on the same object cannot interleave; the password and alias accessors do not
   * synchronize.
   */
  public synchronized File getFile() {
    return file;
  }

  public synchronized void setFile(File file) {
    Assert.notNull(file);
    this.file = file;
  }

  public char[] getPassword() {
    return password;
  }

  public void setPassword(char[] password) {
    Assert.notNull(password);
    this.password = password;
  }

  /**
   * Skips lines until a begin marker, then hands the reader, already past that line, to
   * readKeyPair with the KeyFactory algorithm name and the end marker for that block type.
   */
  public synchronized KeyPairRecord getKeyPair() throws IOException {
    BufferedReader bufferedreader = new BufferedReader(new FileReader(file));
    try {
      String s;
      do {
        if ((s = bufferedreader.readLine()) == null) {
          // Reaching end of file before either begin marker is reported as an IOException.
          throw new IOException(strings[18]);
        }
        // strings[20] is tested before strings[16] on each line, so a line containing both selects
        // the strings[1] algorithm.
        if (s.indexOf(strings[20]) != -1) {
          return new KeyPairRecord(readKeyPair(bufferedreader, strings[1], strings[17]));
        }
      } while (s.indexOf(strings[16]) == -1);
      return new KeyPairRecord(readKeyPair(bufferedreader,
        strings[0], strings[19]));
    }
    finally {
      // The reader is closed in finally, so a failed parse does not leave the file open.
      IOTools.close(bufferedreader);
    }
  }

  public synchronized void setKeyPair(KeyPairRecord keypairrecord) throws IOException {
    boolean tracing = CertificateDetailsPanel2.tracingEnabled;
    BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(file));
    try {
      PrivateKey privatekey = keypairrecord.getPrivate();
      // With the shared tracing flag off, a non-empty password writes only the encrypted block and
      // returns. An empty password falls through to the unencrypted form.
      if (password.length > 0) {
        writeEncryptedKey(privatekey, password, bufferedwriter);
        if (!tracing) {
          return;
        }
      }
      writePlainKey(privatekey, bufferedwriter);
    }
    finally {
      IOTools.close(bufferedwriter);
    }
  }

  private void writeEncryptedKey(PrivateKey privatekey, char[] password, BufferedWriter bufferedwriter)
      throws IOException {
    // A private key that is not an RSA CRT key is cast to DSAPrivateKey, so any other key type
    // throws ClassCastException.
    byte[] bytes = privatekey instanceof RSAPrivateCrtKey
      ? encodeRsaKey((RSAPrivateCrtKey) privatekey)
      : encodeDsaKey((DSAPrivateKey) privatekey);
    // The same eight random bytes serve as the derivation salt and as the cipher IV, and they are
    // written as hex in the header so a reader can recover both.
    byte[] salt = randomSalt();
    // keyLength is in bytes; deriveKey multiplies by 8, so 24 bytes requests a 192-bit key.
    SecretKey key = deriveKey(pbeAlgorithm, keyLength, salt, password);
    byte[] encrypted = encrypt(bytes, key, salt);
    // The label uses the same RSA-CRT test as the encoding, so readKeyPair later receives the
    // KeyFactory algorithm that matches the stored layout.
    writeEncryptedBlock((privatekey instanceof RSAPrivateCrtKey)
      ? strings[1]
      : strings[0], encrypted, salt, bufferedwriter);
  }

  private byte[] encodeRsaKey(RSAPrivateCrtKey rsaprivatecrtkey) throws IOException {
    // The fields are written after a version integer in the order modulus, public exponent,
    // private exponent, p, q, dP, dQ, coefficient; readKeyPair reads them back as indices 1 to 8.
    RSAPrivateKeyStructure rsaprivatekeystructure = new RSAPrivateKeyStructure(rsaprivatecrtkey.getModulus(),
      rsaprivatecrtkey.getPublicExponent(), rsaprivatecrtkey.getPrivateExponent(), rsaprivatecrtkey.getPrimeP(),
      rsaprivatecrtkey.getPrimeQ(), rsaprivatecrtkey.getPrimeExponentP(), rsaprivatecrtkey.getPrimeExponentQ(),
      rsaprivatecrtkey.getCrtCoefficient());
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    ASN1OutputStream asn1outputstream = new ASN1OutputStream(bytearrayoutputstream);
    asn1outputstream.writeObject(rsaprivatekeystructure);
    asn1outputstream.close();
    return bytearrayoutputstream.toByteArray();
  }

  private byte[] encodeDsaKey(DSAPrivateKey dsaprivatekey) throws IOException {
    return dsaKeyBytes(dsaprivatekey);
  }

  private byte[] randomSalt() {
    byte[] bytes = new byte[8];
    SecureRandom securerandom = new SecureRandom();
    securerandom.nextBytes(bytes);
    return bytes;
  }

  /**
   * Runs the OpenSSL-style password derivation over the password bytes and the salt. i is a byte
   * count converted to bits, so 24 gives 192 and 8 gives 64, and s only names the algorithm on the
   * returned key spec.
   */
  private SecretKey deriveKey(String s, int i, byte[] bytes, char[] password) throws IOException {
    OpenSSLPBEParametersGenerator opensslpbeparametersgenerator = new OpenSSLPBEParametersGenerator();
    opensslpbeparametersgenerator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), bytes);
    KeyParameter keyparameter = (KeyParameter) opensslpbeparametersgenerator.generateDerivedParameters(i * 8);
    return new SecretKeySpec(keyparameter.getKey(), s);
  }

  private byte[] encrypt(byte[] bytes, SecretKey secretkey, byte[] ivBytes) throws IOException {
    try {
      Cipher cipher = Cipher.getInstance(strings[12], strings[9]);
      // Mode 1 is Cipher.ENCRYPT_MODE; strings[9] is the provider name, the same one readKeyPair
      // uses.
      cipher.init(1, secretkey, new IvParameterSpec(ivBytes));
      return cipher.doFinal(bytes);
    }
    catch(Exception exception) {
      // Any cipher failure becomes an IOException whose message is strings[21] followed by the
      // original exception text.
      throw new IOException(strings[21] + exception.toString());
    }
  }

  private void writeEncryptedBlock(String s, byte[] bytes, byte[] ivBytes, BufferedWriter bufferedwriter) throws
      IOException {
    // The begin line wraps the block label between strings[6] and strings[5], and the end line
    // below wraps it the same way after strings[3].
    bufferedwriter.write(strings[6] + s + strings[5]);
    bufferedwriter.newLine();
    bufferedwriter.write(strings[2]);
    bufferedwriter.newLine();
    bufferedwriter.write((strings[4]));
    // The IV is written as upper-case hex on the same line as strings[4].
    writeHex(ivBytes, bufferedwriter);
    bufferedwriter.newLine();
    bufferedwriter.newLine();
    writeBase64Lines(bytes, bufferedwriter);
    // writeBase64Lines already ends each line, so this leaves one blank line before the end
    // marker; readKeyPair appends trimmed lines, so that blank line adds nothing to the body.
    bufferedwriter.newLine();
    bufferedwriter.write(strings[3] + s + strings[5]);
    bufferedwriter.newLine();
  }

  /**
   * Hex-encodes the bytes and writes each character in upper case, so bytes {0x0a, 0xff} become
   * "0AFF" and the 8-byte salt becomes 16 characters.
   */
  private void writeHex(byte[] bytes, BufferedWriter bufferedwriter) throws IOException {
    boolean tracing = CertificateDetailsPanel2.tracingEnabled;
    bytes = Hex.encode(bytes);
    int i = 0;
    do {
      if (i == bytes.length) {
        break;
      }
      bufferedwriter.write(Character.toUpperCase((char) bytes[i]));
      i++;
    } while (!tracing);
  }

  /**
   * Base64-encodes the bytes and writes them in lines of at most 64 characters. For 100 encoded
   * characters, the first pass writes 64, the second writes 36, and i reaches 128, which ends the
   * loop.
   */
  private void writeBase64Lines(byte[] bytes, BufferedWriter bufferedwriter) throws IOException {
    boolean tracing = CertificateDetailsPanel2.tracingEnabled;
    char[] ac = new char[64];
    bytes = Base64.encode(bytes);
    int i = 0;
    do {
      if (i >= bytes.length) {
        break;
      }
      int j = 0;
      do {
        if (j == ac.length || i + j >= bytes.length) {
          break;
        }
        ac[j] = (char) bytes[i + j];
        j++;
      } while (!tracing);
      bufferedwriter.write(ac, 0, j);
      bufferedwriter.newLine();
      // i advances by a full 64 even after a short last line; the outer test i >= length still
      // stops the loop.
      i += ac.length;
    } while (!tracing);
  }

  /**
   * The unencrypted form has no header lines: it writes a begin line, the formatted Base64 body
   * and an end line, with the label chosen by the broader RSAPrivateKey test.
   */
  private void writePlainKey(PrivateKey privatekey, BufferedWriter bufferedwriter) throws IOException {
    String s = (privatekey instanceof RSAPrivateKey)
      ? strings[24]
      : strings[23];
    bufferedwriter.write(strings[6] + s + strings[22]);
    bufferedwriter.newLine();
    bufferedwriter.write(Base64Format.formatData(encodePrivateKey(privatekey)));
    bufferedwriter.newLine();
    bufferedwriter.write(strings[3] + s + strings[22]);
    bufferedwriter.newLine();
  }

  /**
   * Any key that is not an RSA key must be a DSA key, or the cast throws ClassCastException.
   */
  private byte[] encodePrivateKey(PrivateKey privatekey) throws IOException {
    if (privatekey instanceof RSAPrivateKey) {
      return rsaKeyBytes((RSAPrivateKey) privatekey);
    }
    else {
      return dsaKeyBytes((DSAPrivateKey) privatekey);
    }
  }

  /**
   * getEncoded yields a PKCS#8 PrivateKeyInfo; only its inner private key structure is written,
   * without the algorithm identifier wrapper.
   */
  public static byte[] rsaKeyBytes(RSAPrivateKey rsaprivatekey) throws IOException {
    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream((rsaprivatekey).getEncoded());
    ASN1InputStream asn1inputstream = new ASN1InputStream(bytearrayinputstream);
    PrivateKeyInfo privatekeyinfo = new PrivateKeyInfo((ASN1Sequence) asn1inputstream.readObject());
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    ASN1OutputStream asn1outputstream = new ASN1OutputStream(bytearrayoutputstream);
    asn1outputstream.writeObject(privatekeyinfo.getPrivateKey());
    return bytearrayoutputstream.toByteArray();
  }

  /**
   * Rebuilds the key as a six-integer sequence (0, p, q, g, y, x), taking p, q and g from the
   * PKCS#8 algorithm parameters; readKeyPair's DSA branch reads the same indices 0 to 5.
   */
  public static byte[] dsaKeyBytes(DSAPrivateKey dsaprivatekey) throws IOException {
    boolean tracing = CertificateDetailsPanel2.tracingEnabled;
    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(dsaprivatekey.getEncoded());
    ASN1InputStream asn1inputstream = new ASN1InputStream(bytearrayinputstream);
    PrivateKeyInfo privatekeyinfo = new PrivateKeyInfo((ASN1Sequence) asn1inputstream.readObject());
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    ASN1OutputStream asn1outputstream = new ASN1OutputStream(bytearrayoutputstream);
    DSAParameter dsaparameter = DSAParameter.getInstance(privatekeyinfo.getAlgorithmId().getParameters());
    ASN1EncodableVector asn1encodablevector = new ASN1EncodableVector();
    asn1encodablevector.add(new DERInteger(0));
    asn1encodablevector.add(new DERInteger(dsaparameter.getP()));
    asn1encodablevector.add(new DERInteger(dsaparameter.getQ()));
    asn1encodablevector.add(new DERInteger(dsaparameter.getG()));
    BigInteger biginteger = dsaprivatekey.getX();
    BigInteger biginteger1 = dsaparameter.getG();
    BigInteger biginteger2 = dsaparameter.getP();
    // public value y = g^x mod p
    BigInteger biginteger3 = biginteger1.modPow(biginteger, biginteger2);
    asn1encodablevector.add(new DERInteger(biginteger3));
    asn1encodablevector.add(new DERInteger(biginteger));
    DERSequence sequence = new DERSequence(asn1encodablevector);
    asn1outputstream.writeObject(sequence);
    byte[] bytes = bytearrayoutputstream.toByteArray();
    if (AbstractEvent.counter != 0) {
      CertificateDetailsPanel2.tracingEnabled = !tracing;
    }
    return bytes;
  }

  /**
   * s is the KeyFactory algorithm, and it also selects the RSA layout when it equals strings[1];
   * s1 is the end marker that stops collecting the body.
   */
  private KeyPair readKeyPair(BufferedReader bufferedreader, String s, String s1) throws IOException {
    boolean tracing = CertificateDetailsPanel2.tracingEnabled;
    boolean flag = false;
    String s2 = null;
    StringBuffer stringbuffer = new StringBuffer();
    String s4;
    // With tracing off, a strings[2] line sets the encrypted flag and a strings[11] line is
    // captured as the cipher header. Both are skipped, and every other line is trimmed and
    // appended until one contains s1 or the file ends.
    while ((s4 = bufferedreader.readLine()) != null) {
      if (s4.startsWith(strings[2])) {
        flag = true;
        if (!tracing) {
          continue;
        }
      }
      if (s4.startsWith(strings[11])) {
        // Everything from the eleventh character on is kept as the header value that is tokenized
        // below.
        s2 = s4.substring(10);
        if (!tracing) {
          continue;
        }
      }
      if (s4.indexOf(s1) != -1) {
        break;
      }
      stringbuffer.append(s4.trim());
      if (tracing) {
        break;
      }
    }
    try {
      byte[] abyte0;
      if (flag) {
        StringTokenizer stringtokenizer = new StringTokenizer(s2, "");
        String s3 = stringtokenizer.nextToken();
        decrypt: {
          // Two schemes are recognised. strings[15] derives a 24-byte key for cipher strings[12],
          // the same cipher the writer uses. strings[13] derives keyLength / 3 = 8 bytes (64 bits)
          // for cipher strings[7]. Any other name throws IOException with strings[8].
          if (s3.equals(strings[15])) {
            String s5 = strings[14];
            // As in writeEncryptedKey, the hex header value is both the salt and the IV.
            byte[] abyte1 = Hex.decode(stringtokenizer.nextToken());
            SecretKey secretkey = deriveKey(s5, keyLength, abyte1, password);
            Cipher cipher = Cipher.getInstance(strings[12], strings[9]);
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong password normally fails in doFinal or in the
            // DER parsing below.
            cipher.init(2, secretkey, new IvParameterSpec(abyte1));
            abyte0 = cipher.doFinal(Base64.decode(stringbuffer.toString()));
            if (!tracing) {
              break decrypt;
            }
          }
          if (s3.equals(strings[13])) {
            String s6 = strings[10];
            byte[] abyte2 = Hex.decode(stringtokenizer.nextToken());
            SecretKey secretkey1 = deriveKey(s6, keyLength / 3, abyte2, password);
            Cipher cipher1 = Cipher.getInstance(strings[7], strings[9]);
            cipher1.init(2, secretkey1, new IvParameterSpec(abyte2));
            abyte0 = cipher1.doFinal(Base64.decode(stringbuffer.toString()));
            if (!tracing) {
              break decrypt;
            }
          }
          throw new IOException(strings[8]);
        }
        if (tracing) {
          abyte0 = Base64.decode(stringbuffer.toString());
        }
      }
      else {
        // Without the encrypted marker, the collected body is taken as plain Base64.
        abyte0 = Base64.decode(stringbuffer.toString());
      }
      ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
      ASN1InputStream asn1inputstream = new ASN1InputStream(bytearrayinputstream);
      ASN1Sequence sequence = (ASN1Sequence) asn1inputstream.readObject();
      PublicKey publickey1;
      PrivateKey privatekey1;
      KeySpec keyspec;
      KeySpec keyspec1;
      KeyFactory keyfactory;
      keySpecs: {
        // RSA layout: index 0 is the version and is skipped; indices 1 to 8 hold modulus, public
        // exponent, private exponent, p, q, dP, dQ and coefficient.
        if (s.equals(strings[1])) {
          DERInteger derinteger3 = (DERInteger) sequence.getObjectAt(0);
          DERInteger derinteger4 = (DERInteger) sequence.getObjectAt(1);
          DERInteger derinteger5 = (DERInteger) sequence.getObjectAt(2);
          DERInteger derinteger6 = (DERInteger) sequence.getObjectAt(3);
          DERInteger derinteger7 = (DERInteger) sequence.getObjectAt(4);
          DERInteger derinteger8 = (DERInteger) sequence.getObjectAt(5);
          DERInteger derinteger9 = (DERInteger) sequence.getObjectAt(6);
          DERInteger derinteger12 = (DERInteger) sequence.getObjectAt(7);
          DERInteger derinteger13 = (DERInteger) sequence.getObjectAt(8);
          keyspec1 = new RSAPublicKeySpec(derinteger4.getValue(), derinteger5.getValue());
          keyspec = new RSAPrivateCrtKeySpec(derinteger4.getValue(), derinteger5.getValue(),
            derinteger6.getValue(), derinteger7.getValue(), derinteger8.getValue(),
            derinteger9.getValue(), derinteger12.getValue(), derinteger13.getValue());
          if (!tracing) {
            break keySpecs;
          }
        }
        // DSA layout: index 0 is the version, then p, q, g, the public value y and the private
        // value x.
        DERInteger derinteger = (DERInteger) sequence.getObjectAt(0);
        DERInteger derinteger1 = (DERInteger) sequence.getObjectAt(1);
        DERInteger derinteger2 = (DERInteger) sequence.getObjectAt(2);
        DERInteger derinteger10 = (DERInteger) sequence.getObjectAt(3);
        DERInteger derinteger11 = (DERInteger) sequence.getObjectAt(4);
        DERInteger derinteger14 = (DERInteger) sequence.getObjectAt(5);
        keyspec1 = new DSAPublicKeySpec(derinteger11.getValue(), derinteger1.getValue(), derinteger2.getValue(),
          derinteger10.getValue());
        keyspec = new DSAPrivateKeySpec(derinteger14.getValue(), derinteger1.getValue(), derinteger2.getValue(),
          derinteger10.getValue());
      }
      keyfactory = KeyFactory.getInstance(s, strings[9]);
      publickey1 = keyfactory.generatePublic(keyspec1);
      privatekey1 = keyfactory.generatePrivate(keyspec);
      return new KeyPair(publickey1, privatekey1);
    }
    catch(Exception exception) {
      // Any failure, including a cast or index error from an unexpected DER layout, is rethrown as
      // an IOException carrying only the original message.
      throw new IOException(exception.getMessage());
    }
  }

  /**
   * XORs each character with one of five keys chosen by position modulo 5, so index 7 uses the
   * third key (7 % 5 = 2). The result is interned.
   */
  private static String decodeXor(char[] chars) {
    int len = chars.length;
    for (int i = 0; len > i; i++) {
      switch (i % 5) {
        case 0: chars[i] = (char) (chars[i] ^ 0x11); break;
        case 1: chars[i] = (char) (chars[i] ^ 0x1C); break;
        case 2: chars[i] = (char) (chars[i] ^ 0x9); break;
        case 3: chars[i] = (char) (chars[i] ^ 0x51); break;
        default: chars[i] = (char) (chars[i] ^ 0x72); break;
      }
    }
    return new String(chars).intern();
  }

  /**
   * A one-character input gets an extra XOR with 114 before decodeXor runs; longer inputs pass
   * through unchanged.
   */
  private static char[] xorToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 114;
    }
    return chars;
  }
}
