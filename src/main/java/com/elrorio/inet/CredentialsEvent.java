package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/** This event carries a username and a password, each held as encoded bytes. **/

public class CredentialsEvent extends AbstractTimeoutRequest
{
  private final byte[] usernameBytes;

  private final byte[] passwordBytes;

  private static final String[] strings =
  {
    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
  };

  /**
   * Constructs a <code>CredentialsEvent</code>.
   *
   * @param context the context
   * @param timeout the timeout length
   * @param usernameBytes the encoded username
   * @param passwordBytes the encoded password
   */

  public CredentialsEvent(ServiceContext context, long timeout, byte[] usernameBytes, byte[] passwordBytes)
  {
    super(context, timeout);
    Assert.notNull(usernameBytes);
    this.usernameBytes = usernameBytes;
    Assert.notNull(passwordBytes);
    this.passwordBytes = passwordBytes;
  }

  /**
   * Constructs a <code>CredentialsEvent</code>.
   *
   * @param context the context
   * @param username the username
   * @param password the password
   */

  public CredentialsEvent(ServiceContext context, String username, String password)
  {
    this(context, timeoutFor(context), StringTools.encode(username, strings[3]), StringTools.encode(password,
      strings[3]));
  }

  /**
   * Returns the byte representation of the username.
   *
   * @return an array of bytes representing the username string
   */

  public byte[] getUsernameBytes()
  {
    return usernameBytes;
  }

  /**
   * Returns the username.
   *
   * @return the username
   */

  public String getUsername()
  {
    return StringTools.decode(usernameBytes, strings[3]);
  }

  /**
   * Returns the byte representation of the password.
   *
   * @return an array of bytes representing the password string
   */

  public byte[] getPasswordBytes()
  {
    return passwordBytes;
  }

  /**
   * Returns the password.
   *
   * @return the password
   */

  public String getPassword()
  {
    return StringTools.decode(passwordBytes, strings[3]);
  }

  /** {@inheritDoc} **/

  @Override
  public String getName()
  {
    return strings[4];
  }

  /** {@inheritDoc} **/

  @Override
  public String getParametersString()
  {
    // The password is masked so that it does not end up in logs.
    return (strings[2] + timeout + strings[1] + getUsername() + strings[0] + "****");
  }

  /** {@inheritDoc} **/

  @Override
  protected void accept(EventHandler handler)
  {
    ((SessionEventHandler22)handler).handle(this);
  }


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
      switch (k % 5)
      {
        default:
          c = (char)(result[k] ^ 0x5A);
        break;

        case 0:
          c = (char)(result[k] ^ 0x02);
        break;

        case 1:
          c = (char)(result[k] ^ 0x60);
        break;

        case 2:
          c = (char)(result[k] ^ 0x0D);
        break;

        case 3:
          c = (char)(result[k] ^ 0x14);
        break;
      }
      result[k] = c;
    }
    return new String(result).intern();
  }
}
