package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** This class represents all non-specific commands. **/

public final class CommandEvent2 extends BaseRequest
{
  private final String argument;

  public static final String defaultPrefix = "";

  public static final String defaultSuffix = "";

  private static final String[] strings =
  {
    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
  };

  /**
   * Constructs a <code>CommandEvent2</code>.
   *
   * @param context the context
   * @param argument the argument to the command; must be a valid string
   */

  public CommandEvent2(ServiceContext context, String argument)
  {
    super(context);
    Assert.isValidString(argument);
    this.argument = argument;
  }

  /**
   * Returns the argument to the command.
   *
   * @return the argument
   */

  public String getArgument()
  {
    return argument;
  }

  /** {@inheritDoc} **/

  @Override
  public String getName()
  {
    return strings[1];
  }

  /** {@inheritDoc} **/

  @Override
  public String getParametersString()
  {
    return (strings[0] + argument);
  }

  /** {@inheritDoc} **/

  @Override
  protected void accept(EventHandler handler)
  {
    ((CommandEvent2Listener) handler).onEvent(this);
  }


  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x11);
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
          c = (char)(result[k] ^ 0x11);
        break;

        case 0:
          c = (char)(result[k] ^ 0x16);
        break;

        case 1:
          c = (char)(result[k] ^ 0x54);
        break;

        case 2:
          c = (char)(result[k] ^ 0x5C);
        break;

        case 3:
          c = (char)(result[k] ^ 0x50);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
