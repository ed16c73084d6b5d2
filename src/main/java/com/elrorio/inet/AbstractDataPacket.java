package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractDataPacket extends CountedMessage
{
  private final long sequence;
  private final byte[] data;
  private final boolean compressed;

  protected AbstractDataPacket(ServiceContext source, long sequence, byte[] data, boolean compressed)
  {
    super(source);

    this.sequence = sequence;

    Assert.notNull(data);
    this.data = data;

    this.compressed = compressed;
  }

  public long getSequence()
  {
    return sequence;
  }

  public byte[] getData()
  {
    return data;
  }

  public String getDataString()
  {
    return StringTools.decode(data, strings[4]);
  }

  public boolean isCompressed()
  {
    return compressed;
  }

  @Override
  public String getName()
  {
    return strings[5];
  }

  @Override
  public String getParametersString()
  {
    return strings[2] + count + strings[0] + sequence + strings[1] + getDataString() + strings[3] + compressed;
  }

  // First step of decoding a stored string
  private static char[] toXorChars(String name)
  {
    char[] chars = name.toCharArray();
    if((1 == chars.length))
    {
      chars[0] ^= 12 + 18;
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
          xor = 9 + 10;
          break;

        case 1:
          xor = 13 + 14;
          break;

        case 2:
          xor = 57 + 57;
          break;

        case 3:
          xor = 8 + 9;
          break;

        default:
          xor = 15 + 15;
          break;
      }
      chars[i] = (char)(c ^ xor);
    }
    String name = new String(chars);
    return name.intern();
  }

  private static final String strings[] = new String[] { decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")) };
}
