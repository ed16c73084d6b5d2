/*
 * Manager message that adds a domain name to the inherited context and id. The name is checked
 * with Assert.notNull in the constructor and cannot be changed afterwards. Outgoing instances get
 * an id from GetIdRequest through createOutgoing, while the assembler's restore passes in an id
 * and a name read from the stream. accept dispatches by casting to GetGroupsMsg$Handler, which
 * must be the handler's type. The display strings come from the static strings array, built during
 * class initialisation.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetGroupsMsg
  extends ManagerMsg
 {

  /**
   * Set once in the constructor and serialised as the only body field by
   * GetGroupsMsg$Assembler.store.
   */
  private final String domainName;

  public GetGroupsMsg(ConnectionContext paramConnectionContext, long paramLong, String paramString)
  {
    super(paramConnectionContext, paramLong);

    // Every construction path passes through this check, including createOutgoing and restore.
    Assert.notNull(paramString);

    domainName = paramString;
  }

  public String getDomainName()
  {
    return domainName;
  }

  @Override
  public String getName()
  {
    return strings[1];
  }

  @Override
  public String getParametersString()
  {
    // Only the prefix and id are included; domainName does not appear in this string.
    return strings[0] + id;
  }

  /**
   * The cast throws ClassCastException unless the handler implements GetGroupsMsg$Handler.
   */
  @Override
  protected void accept(EventHandler paramEventHandler)
  {
    ((GetGroupsMsg$Handler) paramEventHandler).handle(this);
  }

  /**
   * Fires a GetIdRequest on the same context for the id; paramString must be non-null because of
   * the constructor's check.
   */
  public static GetGroupsMsg createOutgoing(ConnectionContext paramConnectionContext, String paramString)
  {
    return new GetGroupsMsg(paramConnectionContext, new GetIdRequest(paramConnectionContext).fire().getId(), paramString);
  }

  /**
   * strings[0] is the parameters prefix and strings[1] is the name; both are set before any
   * instance exists.
   */
  static
  {
    String[] arrayOfString = {decodeString(toChars("")), decodeString(toChars(""))};

    strings = arrayOfString;
  }

  private static final String[] strings;

  // strings shorter than two characters get their first character masked with the last key
  private static char[] toChars(String paramString)
  {
    char[] chars = paramString.toCharArray();
    if (chars.length == 1) {
      // One character c ends up as c ^ 42 ^ 43, with 43 applied at index 0 in decodeString.
      chars[0] ^= 42;
    }
    return chars;
  }

  // XORs every character with a key cycling over five values
  private static String decodeString(char[] paramArrayOfChar)
  {
    // Overwrites the given array. Positions 0 to 4 use 43, 69, 125, 117 and 42, and position 5
    // wraps to 43.
    for (int i = 0; i < paramArrayOfChar.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 43;
        break;
      case 1:
        key = 69;
        break;
      case 2:
        key = 125;
        break;
      case 3:
        key = 117;
        break;
      default:
        key = 42;
        break;
      }
      paramArrayOfChar[i] = (char) (paramArrayOfChar[i] ^ key);
    }
    // Returns the pooled instance, so equal strings are shared.
    return new String(paramArrayOfChar).intern();
  }
}
