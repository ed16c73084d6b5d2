package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class ExtraDataPacket extends AbstractArgsCommand
{
  private final byte[] extraData;

  public ExtraDataPacket(ServiceContext source, byte[] first, byte[] second, byte[] third, byte[] extraData)
  {
    super(source, first, second, third);

    Assert.notNull(extraData);
    this.extraData = extraData;
  }

  public byte[] getExtraData()
  {
    return extraData;
  }

  @Override
  public String getParametersString()
  {
    return super.getParametersString() + strings + new HexFormat().format(extraData, 0, limitLength(extraData.length));
  }

  // First step of decoding a stored string
  private static char[] toXorChars(String name)
  {
    char[] chars = name.toCharArray();
    if((1 == chars.length))
    {
      chars[0] ^= 60 + 66;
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
          xor = 55 + 6;
          break;

        case 1:
          xor = 0 + 1;
          break;

        case 2:
          xor = 14 + 107;
          break;

        case 3:
          xor = 9 + 9;
          break;

        default:
          xor = 63 + 63;
          break;
      }
      chars[i] = (char)(c ^ xor);
    }
    String name = new String(chars);
    return name.intern();
  }

  private static final String strings = decrypt(toXorChars(""));
}
