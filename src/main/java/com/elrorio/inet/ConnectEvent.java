/*
 * A connection event with no parameters; its name is a string constant rebuilt from character
 * codes once, when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Connection event; it carries no parameters. **/

public final class ConnectEvent extends BaseRequest
{
  /**
   * Computed during class initialization, and the interned result is shared by every instance.
   */
  private static final String name =
    xorDecode(toXorChars(""));
  
  /**
   * Constructs a <code>ConnectEvent</code>
   *
   * @param context the context
   */

  public ConnectEvent(ServiceContext context)
  {
    super(context);
  }

  /** {@inheritDoc} **/

  @Override
  public String getName()
  {
    return name;
  }

  /** {@inheritDoc} **/

  @Override
  public String getParametersString()
  {
    // Empty, so this event's written form is its name alone.
    return ("");
  }

  /** {@inheritDoc} **/

  @Override
  protected void accept(EventHandler handler)
  {
    ((ConnectListener)handler).onEvent(this);
  }


  /**
   * Only a one-character input is altered, XORed with the key the decoder uses at positions 4, 9,
   * 14 and so on; longer input is returned unchanged.
   */
  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x55);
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
      // The key comes from the position modulo 5; for example, index 7 uses the case 2 key.
      switch (k % 5)
      {
        default:
          c = (char)(result[k] ^ 0x55);
        break;

        case 0:
          c = (char)(result[k] ^ 0x73);
        break;

        case 1:
          c = (char)(result[k] ^ 0x6D);
        break;

        case 2:
          c = (char)(result[k] ^ 0x2B);
        break;

        case 3:
          c = (char)(result[k] ^ 0x3B);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
