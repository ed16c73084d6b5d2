package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedRequest extends BaseRequest
{
  private final String value;

  public NamedRequest(ServiceContext source, String value)
  {
    super(source);

    Assert.isValidString(value);
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  @Override
  public String getName()
  {
    return strings[0];
  }

  @Override
  public String getParametersString()
  {
    return strings[1] + value;
  }

  @Override
  protected void accept(EventHandler handler)
  {
    SessionHandler2 valueHandler = (SessionHandler2)handler;
    valueHandler.handle(this);
  }

  // First step of decoding a stored string
  private static char[] toXorChars(String name)
  {
    char[] chars = name.toCharArray();
    if((1 == chars.length))
    {
      chars[0] ^= 46 + 46;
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
          xor = 39 + 70;
          break;

        case 1:
          xor = 7 + 8;
          break;

        case 2:
          xor = 47 + 50;
          break;

        case 3:
          xor = 23 + 0;
          break;

        default:
          xor = 42 + 50;
          break;
      }
      chars[i] = (char)(c ^ xor);
    }
    String name = new String(chars);
    return name.intern();
  }

  private static final String strings[] = new String[] { decrypt(toXorChars("")), decrypt(toXorChars("")) };
}
