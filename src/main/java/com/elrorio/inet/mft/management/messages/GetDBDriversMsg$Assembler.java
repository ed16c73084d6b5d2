/*
 * Handles the GetDBDriversMsg type, code 18, which carries no fields of its own. store writes
 * nothing to the stream and only checks that msg is exactly the class from getMessageClass.
 * restore reads nothing and creates the message from the context and id it is given.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDBDriversMsg$Assembler implements ManagerMsgAssembler {
   /**
    * Computed at class load by toKeyChars and then decode. It is used only as the third argument
    * to the assertion in store.
    */
   private static final String encodingName = decode(toKeyChars(""));

   public int getMessageType() {
      return 18;
   }

   public Class getMessageClass() {
      return GetDBDriversMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      // Checks for the exact class, so a subclass of GetDBDriversMsg fails even though it would
      // pass a cast.
      Assert.areEqual(this.getMessageClass(), msg.getClass(), encodingName);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream stream) throws IOException {
      // The stream is not read, so the message body is empty in both directions.
      return new GetDBDriversMsg(context, id);
   }

   /**
    * Only a single char is changed here, XORed with '\t', and decode then XORs index 0 again with
    * 94.
    */
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ '\t');
      }

      return chars;
   }

   // XORs each char with a key cycling through five values
   private static String decode(char[] chars) {
      // The key cycles through five values by i % 5; index 2 uses 10 and index 7 uses 10 as well.
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 94;
            break;
         case 1:
            key = 1;
            break;
         case 2:
            key = 10;
            break;
         case 3:
            key = 61;
            break;
         default:
            key = 9;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
