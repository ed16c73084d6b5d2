/*
 * Converts GetDirectoryMonitorsMsg to and from bytes for type code 151. store writes the domain
 * name through ByteArrayCodec with encodingName, and restore reads one string the same way and
 * constructs the message with the caller's context and id. No other field is written, so adding
 * one means changing both methods in matching order.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {
   /**
    * Computed once at class load by toKeyChars followed by decode.
    */
   private static final String encodingName = decode(toKeyChars(""));

   public int getMessageType() {
      return 151;
   }

   public Class getMessageClass() {
      return GetDirectoryMonitorsMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      // The cast fails with ClassCastException for any other message class; only the domain name
      // is serialized.
      ByteArrayCodec.writeString(((GetDirectoryMonitorsMsg)msg).getDomainName(), encodingName, stream);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream stream) throws IOException {
      String domainName = ByteArrayCodec.readString(stream, encodingName);
      // The constructor rejects a null domain name, so a null from readString fails at this point.
      return new GetDirectoryMonitorsMsg(context, id, domainName);
   }

   /**
    * A one-char input is XORed with '9' here and then with 44 in decode; other lengths pass
    * through.
    */
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ '9');
      }

      return chars;
   }

   // XORs each char with a key cycling through five values
   private static String decode(char[] chars) {
      // The key comes from i % 5, so index 4 uses 57 and index 10 uses 44.
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 44;
            break;
         case 1:
            key = 2;
            break;
         case 2:
            key = 66;
            break;
         case 3:
            key = 50;
            break;
         default:
            key = 57;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
