/*
 * Converts LongValueEvent objects to and from two protocol tokens. write sends the codec name and
 * then the event's value in decimal, and read expects the same two tokens in that order.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * This class translates <code>LongValueEvent</code>s between internal and network formats.
 * </p>
 */

public final class IdEventCodec implements MessageCodec
{
  private static final String[] strings =
  {
    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
  };

  /** {@inheritDoc} **/

  public String getName()
  {
    return strings[0];
  }

  /** {@inheritDoc} **/

  public Class getMessageClass()
  {
    // write casts its event to this class, so it must only be given LongValueEvent instances.
    return LongValueEvent.class;
  }

  /** {@inheritDoc} **/

  public String getHelp()
  {
    return strings[2];
  }

  /** {@inheritDoc} **/

  public boolean isFeature()
  {
    return false;
  }

  /** {@inheritDoc} **/

  public void write(BaseRequest event, OutputStream stream)
    throws IOException
  {
    LongValueEvent idEvent = (LongValueEvent)event;

    ProtocolIO.writeToken(getName(), strings[1], false, false, stream);
    // Only this last token is written with the final flag set to true; the name token uses false.
    ProtocolIO.writeToken(Long.toString(idEvent.getValue()), strings[1], false, true, stream);
  }

  /** {@inheritDoc} **/

  public BaseRequest read(ServiceContext context, InputStream stream)
    throws IOException
  {
    String name = ProtocolIO.readToken(stream, false, strings[1]);
    // Compared ignoring case; on a different name, null is returned and the value token is left
    // unread.
    if (!name.equalsIgnoreCase(getName()))
      return null;
    // Long.parseLong throws NumberFormatException for a token such as "12a", and that exception
    // reaches the caller.
    long id = Long.parseLong(ProtocolIO.readToken(stream, true, strings[1]));
    return new LongValueEvent(context, id);
  }


  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x04);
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
          c = (char)(result[k] ^ 0x04);
        break;

        case 0:
          c = (char)(result[k] ^ 0x2D);
        break;

        case 1:
          c = (char)(result[k] ^ 0x61);
        break;

        case 2:
          c = (char)(result[k] ^ 0x5A);
        break;

        case 3:
          c = (char)(result[k] ^ 0x36);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
