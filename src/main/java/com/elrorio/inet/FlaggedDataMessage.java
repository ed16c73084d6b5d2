package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class FlaggedDataMessage extends AbstractTimeoutRequest
{
  public static final int FLAG_ONE = 0x1;
  public static final int FLAG_TWO = 0x2;
  public static final int FLAG_FOUR = 0x4;
  public static final int FLAG_EIGHT = 0x8;
  public static final int FLAG_SIXTEEN = 0x10;
  public static final int FLAG_THIRTY_TWO = 0x20;

  private final byte[] payload;
  private final int flags;
  private final FileAttributes2 expiry;

  public FlaggedDataMessage(ServiceContext source, long timeout, byte[] payload, int flags, FileAttributes2 expiry)
  {
    super(source, timeout);

    Assert.notNull(payload);
    this.payload = payload;

    this.flags = flags;

    Assert.notNull(expiry);
    this.expiry = expiry;
  }

  public FlaggedDataMessage(ServiceContext source, String payload, int flags, FileAttributes2 expiry)
  {
    this(source, timeoutFor(source), StringTools.encode(payload, strings[0]), flags, expiry);
  }

  public byte[] getPayload()
  {
    return payload;
  }

  public String getPayloadString()
  {
    return StringTools.decode(payload, strings[0]);
  }

  public int getFlags()
  {
    return flags;
  }

  public FileAttributes2 getExpiry()
  {
    return expiry;
  }

  public boolean hasFlagEight()
  {
    return (flags & 0x8) != 0;
  }

  public boolean hasFlagSixteen()
  {
    return hasFlagEight() && (flags & 0x10) != 0;
  }

  public boolean hasFlagThirtyTwo()
  {
    return hasFlagEight() && (flags & 0x20) != 0;
  }

  public boolean hasFlagOne()
  {
    return (flags & 1) != 0;
  }

  public boolean hasFlagTwo()
  {
    return (flags & 0x2) != 0;
  }

  public boolean hasFlagFour()
  {
    return hasFlagTwo() && (flags & 0x4) != 0;
  }

  @Override
  public String getName()
  {
    return strings[5];
  }

  @Override
  public String getParametersString()
  {
    return strings[1] + timeout + strings[4] + getPayloadString() + strings[3] + Integer.toBinaryString(flags) + strings[2] + expiry + "";
  }

  @Override
  protected void accept(EventHandler handler)
  {
    ResultEventHandler3 resultHandler = (ResultEventHandler3) handler;
    resultHandler.handleResult(this);
  }

  // First step of decoding a stored string
  private static char[] toXorChars(String name)
  {
    char[] chars = name.toCharArray();
    if((1 == chars.length))
    {
      chars[0] ^= 5 + 7;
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
          xor = 20 + 26;
          break;

        case 1:
          xor = 55 + 56;
          break;

        case 2:
          xor = 14 + 16;
          break;

        case 3:
          xor = 6 + 8;
          break;

        default:
          xor = 4 + 8;
          break;
      }
      chars[i] = (char)(c ^ xor);
    }
    String name = new String(chars);
    return name.intern();
  }

  private static final String strings[] = new String[] { decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")) };
}
