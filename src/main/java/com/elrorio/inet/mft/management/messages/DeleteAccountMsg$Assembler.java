/*
 * Encodes DeleteAccountMsg under message type 43 as two strings written with ByteArrayCodec: the
 * domain name and then the account name, each passed the same static tag. restore reads the two
 * strings back in that order and builds the message from them with the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountMsg$Assembler implements ManagerMsgAssembler {
   public int getMessageType() {
      return 43;
   }

   public Class getMessageClass() {
      return DeleteAccountMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      DeleteAccountMsg deleteMsg = (DeleteAccountMsg)msg;
      // The write order here must match the read order in restore, because the two fields are
      // positional, not labelled.
      ByteArrayCodec.writeString(deleteMsg.getDomainName(), tag, out);
      ByteArrayCodec.writeString(deleteMsg.getAccountName(), tag, out);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
      String domainName = ByteArrayCodec.readString(in, tag);
      String accountName = ByteArrayCodec.readString(in, tag);
      return new DeleteAccountMsg(context, id, domainName, accountName);
   }

   /**
    * Computed once when the class loads and shared by all four ByteArrayCodec calls, so store and
    * restore always pass the same value.
    */
   private static final String tag = decodeString(decodeChars(""));

   /**
    * A one-character input is XORed with 0x2C, which is 44, equal to decodeString's key for i % 5
    * == 4. Any other length is returned unaltered.
    */
   private static char[] decodeChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 0x2C);
      }
      return chars;
   }

   // Decodes the obfuscated constant with a repeating five-value XOR key
   private static String decodeString(char[] source) {
      int size = source.length;
      char[] chars = source;
      // Transforms the array in place. Position 5 uses 118 again, as position 0 does, and position
      // 6 uses 39.
      for (int i = 0; size > i; i++) {
         char[] buffer = chars;
         int index = i;
         char c = buffer[index];
         int key;
         switch (i % 5) {
            case 0:
               key = 118;
               break;
            case 1:
               key = 39;
               break;
            case 2:
               key = 109;
               break;
            case 3:
               key = 15;
               break;
            default:
               key = 44;
               break;
         }
         buffer[index] = (char) (c ^ key);
      }
      // Interning makes equal results the same shared String instance.
      return (new String(chars)).intern();
   }
}
