/*
 * Converts GetEmailServiceConfigurationMsg to and from a stream under type code 23. store hands
 * Assert.areEqual the expected class, the message's exact runtime class and label, and writes no
 * bytes. restore ignores the stream and builds the message from the given context and id, so the
 * encoded form has no body. label is computed once at class load by toChars and then decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetEmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler
 {
  private static final String label = decodeString(toChars(""));


  public int getMessageType()
  {
    // Type code returned next to the class from getMessageClass.
    return 23;
  }

  public Class getMessageClass()
  {
    return GetEmailServiceConfigurationMsg.class;
  }

  public void store(ManagerMsg paramManagerMsg, OutputStream paramOutputStream)
    throws IOException
  {
    // The comparison uses getClass(), so an instance of a subclass gives a different Class from
    // GetEmailServiceConfigurationMsg.class.
    Assert.areEqual(getMessageClass(), paramManagerMsg.getClass(), label);
  }

  public ManagerMsg restore(ConnectionContext paramConnectionContext, long paramLong, InputStream paramInputStream)
    throws IOException
  {
    // No bytes are consumed, matching store, which writes none.
    return new GetEmailServiceConfigurationMsg(paramConnectionContext, paramLong);
  }

  // strings shorter than two characters get their first character masked with the last key
  private static char[] toChars(String paramString)
  {
    char[] chars = paramString.toCharArray();
    if (chars.length == 1) {
      // A lone character c gets 69 here, then 58 at index 0 in decodeString, ending as c ^ 69 ^
      // 58.
      chars[0] ^= 69;
    }
    return chars;
  }

  // XORs every character with a key cycling over five values
  private static String decodeString(char[] paramArrayOfChar)
  {
    // Mutates the argument array. The keys cycle 58, 65, 25, 86, 69 by i % 5, so index 7 uses 25.
    for (int i = 0; i < paramArrayOfChar.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 58;
        break;
      case 1:
        key = 65;
        break;
      case 2:
        key = 25;
        break;
      case 3:
        key = 86;
        break;
      default:
        key = 69;
        break;
      }
      paramArrayOfChar[i] = (char) (paramArrayOfChar[i] ^ key);
    }
    // Interning returns the pooled copy of an equal string if one already exists.
    return new String(paramArrayOfChar).intern();
  }
 }
