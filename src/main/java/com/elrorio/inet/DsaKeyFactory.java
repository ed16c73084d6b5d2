package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Factory for DSA keys.
 */
public class DsaKeyFactory extends PemKeyLoader
{
  private static final String ALGORITHM_NAME = decrypt(toXorChars(""));
  private static final String ALGORITHM_ID = decrypt(toXorChars(""));

  private static final String ASSERT_MESSAGE = decrypt(toXorChars(""));
  
  /**
   * Loads keys.
   * @param keyData the data.
   */
  @Override
  protected KeyPairSpec parseKeyData(EncodedKey keyData)
    throws IOException
  {
    DSAPublicKeySpec publicKey = parseKeyBlob(keyData.getPublicKeyBlob());
    DSAPrivateKeySpec privateKey = parsePrivateKey(keyData.getPrivateKeyBlob(), publicKey);

    return new KeyPairSpec(ALGORITHM_NAME, publicKey, privateKey);
  }

  /**
   * Gets the algorithm identifier.
   * @return the algorithm id.
   */
  @Override
  protected String getAlgorithmName()
  {
    return ALGORITHM_ID;
  }
  
  /**
   * Parses a public key blob.
   * @param keyBlob the key blob.
   * @return the key.
   */
  protected DSAPublicKeySpec parseKeyBlob(byte[] keyBlob)
    throws IOException
  {
    SshDataReader keyBlobReader = new SshDataReader(new ByteArrayInputStream(keyBlob));

    String algorithmId = keyBlobReader.readString();
    Assert.isTrue(ALGORITHM_ID.equalsIgnoreCase(algorithmId), ASSERT_MESSAGE);

    BigInteger p = keyBlobReader.readBigInteger();
    BigInteger q = keyBlobReader.readBigInteger();
    BigInteger g = keyBlobReader.readBigInteger();
    BigInteger y = keyBlobReader.readBigInteger();

    return new DSAPublicKeySpec(y, p, q, g);
  }

  /**
   * Parses a private key.
   * @param keyBlob the key blob.
   * @param publicKey the public key supplying the DSA parameters.
   * @return the key.
   */
  protected DSAPrivateKeySpec parsePrivateKey(byte[] keyBlob, DSAPublicKeySpec publicKey)
    throws IOException
  {
    SshDataReader privateKeyReader = new SshDataReader(new ByteArrayInputStream(keyBlob));
    BigInteger x = privateKeyReader.readBigInteger();

    return new DSAPrivateKeySpec(x, publicKey.getP(), publicKey.getQ(), publicKey.getG());
  }

  // First step of decoding a stored string
  private static char[] toXorChars(String name)
  {
    char[] chars = name.toCharArray();
    if((1 == chars.length))
    {
      chars[0] ^= 24 + 60;
    }
    return chars;
  }

  // Second step of decoding a stored string
  private static String decrypt(char[] chars)
  {
    for(int i = 0, len = chars.length; len > i; i++)
    {
      char c = chars[i];
      int xor;
      switch(i % 5)
      {
        case 0:
          xor = 1 + 22;
          break;

        case 1:
          xor = 11 + 14;
          break;

        case 2:
          xor = 80 + 17;
          break;

        case 3:
          xor = 10 + 14;
          break;

        default:
          xor = 40 + 44;
          break;
      }
      chars[i] = (char)(c ^ xor);
    }
    String name = new String(chars);
    return name.intern();
  }
}
