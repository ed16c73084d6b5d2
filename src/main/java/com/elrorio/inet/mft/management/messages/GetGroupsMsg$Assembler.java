/*
 * Converts GetGroupsMsg to and from a stream for type code 50; its one field is the domain name.
 * store casts the message to GetGroupsMsg and writes the domain name with
 * ByteArrayCodec.writeString, passing label. restore reads one string with readString, using the
 * same label, and builds the message around it. Because only one value is written, the read in
 * restore must stay the exact counterpart of the write in store. label is computed once at class
 * load by toChars and decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetGroupsMsg$Assembler implements ManagerMsgAssembler
 {
  private static final String label = decodeString(toChars(""));


  public int getMessageType()
  {
    // Constant type code matched with getMessageClass.
    return 50;
  }

  public Class getMessageClass()
  {
    return GetGroupsMsg.class;
  }

  public void store(ManagerMsg paramManagerMsg, OutputStream paramOutputStream)
    throws IOException
  {
    // A message that is not a GetGroupsMsg fails here with ClassCastException before anything is
    // written; unlike the payload-free assemblers, there is no Assert class check.
    ByteArrayCodec.writeString(((GetGroupsMsg) paramManagerMsg).getDomainName(), label, paramOutputStream);
  }

  public ManagerMsg restore(ConnectionContext paramConnectionContext, long paramLong, InputStream paramInputStream)
    throws IOException
  {
    // Reads back the single string written by store, in the same position and with the same label.
    String str = ByteArrayCodec.readString(paramInputStream, label);
    // The constructor runs Assert.notNull on str, so a null read result reaches that check.
    return new GetGroupsMsg(paramConnectionContext, paramLong, str);
  }

  // strings shorter than two characters get their first character masked with the last key
  private static char[] toChars(String paramString)
  {
    char[] chars = paramString.toCharArray();
    if (chars.length == 1) {
      // A lone character c is XORed with 50 here and with 95 at index 0 of decodeString.
      chars[0] ^= 50;
    }
    return chars;
  }

  // XORs every character with a key cycling over five values
  private static String decodeString(char[] paramArrayOfChar)
  {
    // Modifies the array in place with keys 95, 77, 83, 78 and 50, cycling by i % 5.
    for (int i = 0; i < paramArrayOfChar.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 95;
        break;
      case 1:
        key = 77;
        break;
      case 2:
        key = 83;
        break;
      case 3:
        key = 78;
        break;
      default:
        key = 50;
        break;
      }
      paramArrayOfChar[i] = (char) (paramArrayOfChar[i] ^ key);
    }
    // Interning returns a shared pooled instance for equal strings.
    return new String(paramArrayOfChar).intern();
  }
 }
