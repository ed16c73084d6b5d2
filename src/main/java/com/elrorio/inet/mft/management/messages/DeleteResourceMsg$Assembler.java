/*
 * Converts a DeleteResourceMsg to and from a byte stream under message type 61. store writes the
 * domain name and then the resource name with ByteArrayCodec using key. restore reads them back in
 * the same order and rebuilds the message with the caller's context and id, so the two methods
 * must keep the field order in step. key is decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteResourceMsg$Assembler implements ManagerMsgAssembler {
   private static final String key;

   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      char[] result = chars;
      // Only a one-character input changes: it is XORed with 98 before decodeString applies its
      // position 0 key.
      if (chars.length == 1) {
         result[0] = (char)(result[0] ^ 98);
      }

      return result;
   }

   public int getMessageType() {
      return 61;
   }

   // removes the five-key XOR mask from an encoded string constant
   private static String decodeString(char[] chars) {
      int i = 0;
      int length = chars.length;

      for(char[] plain = chars; length > i; ++i) {
         char c = plain[i];
         char mask;
         // The mask cycles by i % 5, and the array is overwritten in place.
         switch(i % 5) {
         case 0:
            mask = ' ';
            break;
         case 1:
            mask = 'J';
            break;
         case 2:
            mask = '\u001e';
            break;
         case 3:
            mask = '^';
            break;
         default:
            mask = 'b';
         }

         plain[i] = (char)(c ^ mask);
      }

      return (new String(chars)).intern();
   }

   public Class getMessageClass() {
      return DeleteResourceMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      // A message of any other class makes this cast throw ClassCastException.
      DeleteResourceMsg deleteMsg = (DeleteResourceMsg)msg;
      ByteArrayCodec.writeString(deleteMsg.getDomainName(), key, stream);
      ByteArrayCodec.writeString(deleteMsg.getResourceName(), key, stream);
   }

   public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream stream) throws IOException {
      // Reads must follow the order store wrote the fields: domain name first, then resource name.
      String domainName = ByteArrayCodec.readString(stream, key);
      String resourceName = ByteArrayCodec.readString(stream, key);
      return new DeleteResourceMsg(serviceContext, id, domainName, resourceName);
   }

   static {
      key = decodeString(xorChars(""));
   }
}
