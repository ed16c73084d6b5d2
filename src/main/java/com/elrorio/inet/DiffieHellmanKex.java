package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * The SSH "ssh-rsa" host key and signature format (RFC 4253 6.6).
 */
public class DiffieHellmanKex extends KeyAlgorithm {
  public static final String formatName = "ssh-rsa";
  private static final String signatureAlgorithm = "SHA1withRSA";
  public static final String keyAlgorithm = "RSA";
  private static final String charset = "US-ASCII";
  private static final int keySize = 2048;

  public DiffieHellmanKex() {
    super(formatName);
  }

  @Override
  public PublicKey decodePublicKey(byte[] bytes) throws KeyException {
    Assert.notNull(bytes);
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    try {
      String name = new String(ByteArrayCodec.readBytes(input), charset);
      if (!name.equals(formatName)) {
        throw new KeyException(name);
      }
      BigInteger e = MpInteger.readBigInteger(input);
      BigInteger n = MpInteger.readBigInteger(input);
      return KeyFactory.getInstance(keyAlgorithm).generatePublic(new RSAPublicKeySpec(n, e));
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  @Override
  public byte[] encodePublicKey(PublicKey publicKey) throws KeyException {
    if (!(publicKey instanceof RSAPublicKey)) {
      throw new KeyException(String.valueOf(publicKey));
    }
    RSAPublicKey pub = (RSAPublicKey) publicKey;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      ByteArrayCodec.writeBytes(formatName.getBytes(charset), bytes);
      MpInteger.writeBigInteger(pub.getPublicExponent(), bytes);
      MpInteger.writeBigInteger(pub.getModulus(), bytes);
      return bytes.toByteArray();
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  /** Takes the raw signature out of an "ssh-rsa" signature blob. */
  @Override
  public byte[] encrypt(byte[] bytes) throws KeyException {
    Assert.notNull(bytes);
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    try {
      String name = new String(ByteArrayCodec.readBytes(input), charset);
      if (!name.equals(formatName)) {
        throw new KeyException(name);
      }
      return ByteArrayCodec.readBytes(input);
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  @Override
  public byte[] sign(byte[] bytes, PrivateKey privateKey) throws KeyException {
    Assert.notNull(bytes);
    Assert.notNull(privateKey);
    try {
      Signature signature = Signature.getInstance(signatureAlgorithm);
      signature.initSign(privateKey);
      signature.update(bytes);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      ByteArrayCodec.writeBytes(formatName.getBytes(charset), output);
      ByteArrayCodec.writeBytes(signature.sign(), output);
      return output.toByteArray();
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }

  @Override
  public void verify(byte[] signatureBlob, byte[] bytes, PublicKey publicKey) throws KeyException {
    boolean valid;
    try {
      Signature signature = Signature.getInstance(signatureAlgorithm);
      signature.initVerify(publicKey);
      signature.update(bytes);
      valid = signature.verify(signatureBlob);
    } catch (Exception e) {
      throw new KeyException(e);
    }
    if (!valid) {
      throw new KeyException(signatureAlgorithm);
    }
  }

  @Override
  public KeyPair generateKeyPair2() throws KeyException {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
      generator.initialize(keySize);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new KeyException(e);
    }
  }
}
