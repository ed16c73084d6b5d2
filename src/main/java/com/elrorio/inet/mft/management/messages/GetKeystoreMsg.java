/*
 * Payload-free manager message made of the inherited context and id only. createOutgoing gets a
 * new id by firing GetIdRequest on the context; the assembler's restore passes in an existing id.
 * accept casts its handler to GetKeystoreMsg$Handler before calling it, so the handler must
 * implement that interface. Both text methods read the static strings array, which is filled when
 * the class is initialised.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetKeystoreMsg
  extends ManagerMsg
 {
  /**
   * The only constructor, used by both createOutgoing and restore; ManagerMsg keeps the arguments.
   */
  public GetKeystoreMsg(ConnectionContext paramConnectionContext, long paramLong)
  {
    super(paramConnectionContext, paramLong);
  }

  @Override
  public String getName()
  {
    return strings[1];
  }

  @Override
  public String getParametersString()
  {
    // The index-0 prefix is followed by the inherited id.
    return strings[0] + id;
  }

  /**
   * A handler without GetKeystoreMsg$Handler causes a ClassCastException at the cast.
   */
  @Override
  protected void accept(EventHandler paramEventHandler)
  {
    ((GetKeystoreMsg$Handler) paramEventHandler).handle(this);
  }

  public static GetKeystoreMsg createOutgoing(ConnectionContext paramConnectionContext)
  {
    // The new message's id is getId() from a fired GetIdRequest bound to this context.
    return new GetKeystoreMsg(paramConnectionContext, new GetIdRequest(paramConnectionContext).fire().getId());
  }

  /**
   * Element 0 serves getParametersString and element 1 serves getName; their order decides which
   * is which.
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
      // A lone character c becomes c ^ 44 here, then ^ 49 at index 0 of decodeString.
      chars[0] ^= 44;
    }
    return chars;
  }

  // XORs every character with a key cycling over five values
  private static String decodeString(char[] paramArrayOfChar)
  {
    // In-place loop with keys 49, 86, 99, 48 and 44 by i % 5; index 5 reuses 49.
    for (int i = 0; i < paramArrayOfChar.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 49;
        break;
      case 1:
        key = 86;
        break;
      case 2:
        key = 99;
        break;
      case 3:
        key = 48;
        break;
      default:
        key = 44;
        break;
      }
      paramArrayOfChar[i] = (char) (paramArrayOfChar[i] ^ key);
    }
    // Interning makes equal decoded strings share one pooled instance.
    return new String(paramArrayOfChar).intern();
  }
}
