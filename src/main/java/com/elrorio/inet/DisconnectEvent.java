/*
 * A disconnection event with no parameters; the name it reports is built once by XOR-decoding a
 * character array during class initialization.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Disconnection event; it carries no parameters. **/

public final class DisconnectEvent extends BaseRequest
{
  /**
   * Decoded when the class loads, and the interned string is reused by all instances.
   */
  private static final String name =
    xorDecode(toXorChars(""));

  /**
   * Constructs a <code>DisconnectEvent</code>
   *
   * @param context the context
   */

  public DisconnectEvent(ServiceContext context)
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
    // No parameters exist, so an empty string is returned.
    return ("");
  }

  /** {@inheritDoc} **/

  @Override
  protected void accept(EventHandler handler)
  {
    ((DisconnectEventListener) handler).onEvent(this);
  }


  /**
   * toCharArray yields a fresh array, so the in-place XOR on a one-character input leaves the
   * literal itself untouched.
   */
  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x5A);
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
      // The key varies by position modulo 5; index 12, for example, uses the case 2 key and index
      // 4 the default.
      switch (k % 5)
      {
        default:
          c = (char)(result[k] ^ 0x5A);
        break;

        case 0:
          c = (char)(result[k] ^ 0x32);
        break;

        case 1:
          c = (char)(result[k] ^ 0x0D);
        break;

        case 2:
          c = (char)(result[k] ^ 0x7D);
        break;

        case 3:
          c = (char)(result[k] ^ 0x43);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
