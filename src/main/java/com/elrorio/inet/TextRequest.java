package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextRequest extends BaseRequest
{
  private final String text;

  public TextRequest(ServiceContext source, String text)
  {
    super(source);

    Assert.isValidString(text);
    this.text = text;
  }

  public String getText()
  {
    return text;
  }

  @Override
  public String getName()
  {
    return strings[0];
  }

  @Override
  public String getParametersString()
  {
    return strings[1] + text;
  }

  @Override
  protected void accept(EventHandler handler)
  {
    ValueEventHandler valueHandler = (ValueEventHandler)handler;
    valueHandler.handleTextRequest(this);
  }

  // First step of decoding a stored string
  private static char[] toXorChars(String name)
  {
    char[] chars = name.toCharArray();
    if((1 == chars.length))
    {
      chars[0] ^= 12 + 21;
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
          xor = 13 + 17;
          break;

        case 1:
          xor = 50 + 53;
          break;

        case 2:
          xor = 60 + 64;
          break;

        case 3:
          xor = 30 + 35;
          break;

        default:
          xor = 29 + 4;
          break;
      }
      chars[i] = (char)(c ^ xor);
    }
    String name = new String(chars);
    return name.intern();
  }

  private static final String strings[] = new String[] { decrypt(toXorChars("")), decrypt(toXorChars("")) };
}
