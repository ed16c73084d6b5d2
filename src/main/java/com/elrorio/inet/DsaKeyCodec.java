/*
 * Handles DSA keys and signatures in a length-prefixed wire format. A public key is the format
 * name followed by p, q, g and y as multi-precision integers. sign turns the provider's DER
 * signature into the name plus a blob of r and s, each padded to 20 bytes. encrypt turns such a
 * blob back into DER. verify hands its blob straight to Signature, so it expects the DER form.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyCodec extends KeyAlgorithm {
  public static final String formatName = decodeString(toXorChars(""));
  private static final String signatureAlgorithm = decodeString(toXorChars(""));
  public static final String keyAlgorithm = decodeString(toXorChars(""));
  /**
   * Fixed byte width of r and of s inside the blob; sign pads each value to it, and encrypt slices
   * the blob at it.
   */
  private static final int subgroupSize = 20;
  private static final int hashSize = 20;
  private static final String[] strings = new String[]{decodeString(toXorChars("")),
      decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

  public DsaKeyCodec() {
    super(formatName);
  }

  @Override
  public PublicKey decodePublicKey(byte[] bytes) throws KeyException {
    Assert.notNull(bytes);

    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    try {
      String name = new String(ByteArrayCodec.readBytes(input), strings[1]);
      // A name mismatch makes the assertion fail, and the catch below wraps that failure in
      // KeyException.
      Assert.isTrue(name.equals(formatName), strings[2]);

      BigInteger p = MpInteger.readBigInteger(input);
      BigInteger q = MpInteger.readBigInteger(input);
      BigInteger g = MpInteger.readBigInteger(input);
      BigInteger y = MpInteger.readBigInteger(input);
      // The spec constructor takes y first, although the wire order is p, q, g, y.
      DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
      KeyFactory factory = KeyFactory.getInstance(keyAlgorithm);
      return factory.generatePublic(keySpec);
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  @Override
  public byte[] encodePublicKey(PublicKey publicKey) throws KeyException {
    Assert.isTrue(publicKey instanceof DSAPublicKey, strings[0]);

    DSAPublicKey pub = (DSAPublicKey) publicKey;
    DSAParams params = pub.getParams();

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      // Writes in the same order decodePublicKey reads: name, p, q, g, y.
      ByteArrayCodec.writeBytes(formatName.getBytes(strings[1]), bytes);
      MpInteger.writeBigInteger(params.getP(), bytes);
      MpInteger.writeBigInteger(params.getQ(), bytes);
      MpInteger.writeBigInteger(params.getG(), bytes);
      MpInteger.writeBigInteger(pub.getY(), bytes);
      return bytes.toByteArray();
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  @Override
  public byte[] encrypt(byte[] bytes) throws KeyException {
    boolean flag = enabled;
    Assert.notNull(bytes);

    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    byte[] result;
    try {
      String name = new String(ByteArrayCodec.readBytes(input), strings[1]);
      Assert.isTrue(name.equals(formatName), strings[2]);

      byte[] sigblob = ByteArrayCodec.readBytes(input);

      int offset = 0;
      int length = subgroupSize;
      // r is the first 20 bytes of the blob and s is the next 20, so the blob must hold at least
      // 40 bytes.
      byte[] rpad = extractInteger(sigblob, offset, length);

      offset += length;
      length = subgroupSize;
      byte[] spad = extractInteger(sigblob, offset, length);

      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // Builds a DER SEQUENCE of two INTEGERs. The content length counts both values plus a tag
      // byte and a length byte for each. Example: r of 21 bytes and s of 20 give 21 + 20 + 4 = 45.
      // Each value is at most 21 bytes, so single-byte lengths are enough.
      output.write(0x30);
      output.write(rpad.length + spad.length + 4);
      output.write(0x02);
      output.write(rpad.length);
      output.write(rpad);
      output.write(0x02);
      output.write(spad.length);
      output.write(spad);
      result = output.toByteArray();
    } catch (Exception e) {
      throw new KeyException(e);
    }
    if (AbstractEvent.counter != 0) {
      KeyAlgorithm.enabled = !flag;
    }
    return result;
  }

  @Override
  public byte[] sign(byte[] bytes,
                     PrivateKey privateKey) throws KeyException {
    boolean flag = enabled;
    Assert.notNull(bytes);
    Assert.notNull(privateKey);

    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] result;
    try {
      Signature signature = Signature.getInstance(signatureAlgorithm);
      signature.initSign(privateKey);
      signature.update(bytes);
      byte[] sigblob = signature.sign();
      // DER layout is 0x30, total length, 0x02, r length, r bytes, 0x02, s length, s bytes. So r
      // starts at index 4 and its length is at index 3.
      int offset = 4;
      int length = sigblob[3];
      byte[] rpad = extractPadded(sigblob, offset, length, subgroupSize);

      // Skipping r plus the 0x02 tag and the length byte lands offset on the first byte of s, and
      // the length sits just before it. Example: r length 21 gives offset 4 + 21 + 2 = 27, with
      // the s length read from index 26.
      offset += length + 2;
      length = sigblob[offset - 1];
      byte[] spad = extractPadded(sigblob, offset, length, subgroupSize);

      // Fixed-width r followed by fixed-width s; encrypt depends on this 20 + 20 layout.
      byte[] sigbuf = new byte[rpad.length + spad.length];
      System.arraycopy(rpad, 0, sigbuf, 0, rpad.length);
      System.arraycopy(spad, 0, sigbuf, rpad.length, spad.length);
      ByteArrayCodec.writeBytes(formatName.getBytes(strings[1]), output);
      ByteArrayCodec.writeBytes(sigbuf, output);
      result = output.toByteArray();
    } catch (Exception e) {
      throw new KeyException(e);
    }
    if (flag) {
      AbstractEvent.counter++;
    }
    return result;
  }

  @Override
  public void verify(byte[] signatureBlob,
                     byte[] bytes,
                     PublicKey publicKey) throws KeyException {
    try {
      Signature signature = Signature.getInstance(signatureAlgorithm);
      signature.initVerify(publicKey);
      signature.update(bytes);
      // The mismatch exception is thrown inside the try, so the catch below wraps it again in a
      // new KeyException.
      if (!signature.verify(signatureBlob)) {
        throw new KeyException(strings[3]);
      }
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  @Override
  public KeyPair generateKeyPair2() throws KeyException {
    try {
      // Uses the provider's default DSA parameters because initialize is never called.
      KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  /**
   * Returns the value as a positive DER INTEGER body. Leading zero bytes are stripped, and one
   * zero byte is prepended when the first remaining byte is not positive. Example: a 20-byte value
   * starting 0x80 becomes 21 bytes starting 0x00.
   */
  private byte[] extractInteger(byte[] bytes,
                                int offset,
                                int length) {
    // Skip leading zero bytes
    while (length > 0 && bytes[offset] == 0) {
      ++offset;
      --length;
      if (enabled) {
        break;
      }
    }
    int padLength = bytes[offset] > 0 ? length : length + 1;
    int padOffset = bytes[offset] > 0 ? 0 : 1;
    byte[] padded = new byte[padLength];
    System.arraycopy(bytes, offset, padded, padOffset, length);
    return padded;
  }

  /**
   * Right-aligns a value into a zeroPad-sized array, so a shorter value gets leading zeros.
   * Example: a 19-byte s is copied to index 1, and index 0 stays 0. A longer value has its leading
   * bytes dropped first.
   */
  private byte[] extractPadded(byte[] bytes,
                               int offset,
                               int length,
                               int zeroPad) {
    while (length > zeroPad) {
      ++offset;
      --length;
      if (enabled) {
        break;
      }
    }
    byte[] padded = new byte[zeroPad];
    System.arraycopy(bytes, offset, padded, zeroPad - length, length);
    return padded;
  }


  /**
   * Flips the lone character of a one-character input with the mask; any other length is returned
   * unchanged.
   */
  private static char[]  toXorChars  (String name) {
    byte mask = (byte) '2';
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= mask;
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-entry key, cycling by index modulo 5, and interns the
   * result.
   */
  private static String  decodeString  (char[] name) {
    int[] key = new int[]{92, 120, 35, 75, 50};
    for (int index = 0, length = name.length; index < length; index++) {
      name[index] = (char) (name[index] ^ key[index%key.length]);
    }

    return new String(name).intern ();
  }
}
