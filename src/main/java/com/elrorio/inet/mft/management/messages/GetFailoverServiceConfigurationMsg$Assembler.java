/*
 * Converts GetFailoverServiceConfigurationMsg to and from a stream for type code 26. store does
 * not touch the output stream; it only passes the expected class, the message's runtime class and
 * label to Assert.areEqual. restore reads nothing and creates the message from the context and id
 * passed in, so the message has an empty body on the stream. label is set up once when the class
 * loads, by toChars followed by decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler
 {
  private static final String label = decodeString(toChars(""));


  public int getMessageType()
  {
    // Constant code that pairs with the class from getMessageClass.
    return 26;
  }

  public Class getMessageClass()
  {
    return GetFailoverServiceConfigurationMsg.class;
  }

  public void store(ManagerMsg paramManagerMsg, OutputStream paramOutputStream)
    throws IOException
  {
    // getClass() yields the exact class, so a subclass instance does not equal
    // GetFailoverServiceConfigurationMsg.class.
    Assert.areEqual(getMessageClass(), paramManagerMsg.getClass(), label);
  }

  public ManagerMsg restore(ConnectionContext paramConnectionContext, long paramLong, InputStream paramInputStream)
    throws IOException
  {
    // The stream is ignored, consistent with store writing no bytes.
    return new GetFailoverServiceConfigurationMsg(paramConnectionContext, paramLong);
  }

  // strings shorter than two characters get their first character masked with the last key
  private static char[] toChars(String paramString)
  {
    char[] chars = paramString.toCharArray();
    if (chars.length == 1) {
      // A single character c gets 14 here and 73 at index 0 in decodeString, giving c ^ 14 ^ 73.
      chars[0] ^= 14;
    }
    return chars;
  }

  // XORs every character with a key cycling over five values
  private static String decodeString(char[] paramArrayOfChar)
  {
    // Changes the caller's array. Keys 73, 2, 120, 20 and 14 repeat every five positions, so index
    // 6 uses 2.
    for (int i = 0; i < paramArrayOfChar.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 73;
        break;
      case 1:
        key = 2;
        break;
      case 2:
        key = 120;
        break;
      case 3:
        key = 20;
        break;
      default:
        key = 14;
        break;
      }
      paramArrayOfChar[i] = (char) (paramArrayOfChar[i] ^ key);
    }
    // Returns the interned instance, so equal strings are one shared object.
    return new String(paramArrayOfChar).intern();
  }
 }
