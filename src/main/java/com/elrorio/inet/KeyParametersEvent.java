package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

/** This event carries a modulus, an exponent and a signature as raw bytes. **/

public final class KeyParametersEvent extends CountedMessage
{

  private final byte[] modulus;

  private final byte[] exponent;

  private final byte[] signature;

  private static final String[] strings =
  {
    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
  };

  /**
   * Constructs a <code>KeyParametersEvent</code>.
   *
   * @param context the context
   * @param modulus the modulus as an array of bytes
   * @param exponent the exponent as an array of bytes
   * @param signature the signature as an array of bytes
   */

  public KeyParametersEvent(ServiceContext context, byte[] modulus, byte[] exponent, byte[] signature)
  {
    super(context);
    Assert.notNull(modulus);
    this.modulus = modulus;
    Assert.notNull(exponent);
    this.exponent = exponent;
    Assert.notNull(signature);
    this.signature = signature;
  }

  /**
   * Returns the modulus.
   *
   * @return the modulus
   */

  public byte[] getModulus()
  {
    return modulus;
  }

  /**
   * Returns the exponent.
   *
   * @return the exponent
   */

  public byte[] getExponent()
  {
    return exponent;
  }

  /**
   * Returns the exponent as a <code>BigInteger</code>.
   *
   * @return the exponent
   */

  public BigInteger getExponentValue()
  {
    return new BigInteger(exponent);
  }

  /**
   * Returns the signature.
   *
   * @return the signature bytes
   */

  public byte[] getSignature()
  {
    return signature;
  }

  /** {@inheritDoc} **/

  @Override
  public String getName()
  {
    return strings[0];
  }

  /** {@inheritDoc} **/

  @Override
  public String getParametersString()
  {
    return (strings[4] + count + strings[3] + HexFormat.formatData(modulus) + strings[2] +
      HexFormat.formatData(exponent) + strings[1] + HexFormat.formatData(signature));
  }

  /** {@inheritDoc} **/

  @Override
  protected void accept(EventHandler handler)
  {
    ((KeyParametersListener)handler).onEvent(this);
  }


  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x65);
    }
    return chars;
  }


  // Decodes an obfuscated string constant with a repeating five-byte XOR key.
  private static String xorDecode(char[] chars)
  {
    char[] result = chars;
    for (int k = 0, len = result.length; k < len; k++)
    {
      char c;
      switch (k % 5)
      {
        default:
          c = (char)(result[k] ^ 0x65);
        break;

        case 0:
          c = (char)(result[k] ^ 0x09);
        break;

        case 1:
          c = (char)(result[k] ^ 0x65);
        break;

        case 2:
          c = (char)(result[k] ^ 0x14);
        break;

        case 3:
          c = (char)(result[k] ^ 0x0D);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
