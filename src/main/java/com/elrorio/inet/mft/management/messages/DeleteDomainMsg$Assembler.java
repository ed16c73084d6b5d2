package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteDomainMsg$Assembler implements ManagerMsgAssembler {
   private static final String key;

   public int getMessageType() {
      return 33;
   }

   public Class getMessageClass() {
      return DeleteDomainMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      DeleteDomainMsg deleteMsg = (DeleteDomainMsg)msg;
      ByteArrayCodec.writeString(deleteMsg.getDomainName(), key, stream);
   }

   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      char[] result = chars;
      if (chars.length == 1) {
         result[0] = (char)(result[0] ^ 119);
      }

      return result;
   }

   public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream stream) throws IOException {
      String domainName = ByteArrayCodec.readString(stream, key);
      return new DeleteDomainMsg(serviceContext, id, domainName);
   }

   // removes the five-key XOR mask from an encoded string constant
   private static String decodeString(char[] chars) {
      int i = 0;
      int length = chars.length;

      for(char[] plain = chars; length > i; ++i) {
         char c = plain[i];
         char mask;
         switch(i % 5) {
         case 0:
            mask = 'A';
            break;
         case 1:
            mask = '@';
            break;
         case 2:
            mask = '\u0004';
            break;
         case 3:
            mask = '\u0019';
            break;
         default:
            mask = 'w';
         }

         plain[i] = (char)(c ^ mask);
      }

      return (new String(chars)).intern();
   }

   static {
      key = decodeString(xorChars(""));
   }
}
