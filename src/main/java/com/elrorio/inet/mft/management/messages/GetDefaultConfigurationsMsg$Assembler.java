/*
 * Covers GetDefaultConfigurationsMsg under type code 21, and this message has no fields to
 * transfer. store writes no bytes and only asserts that msg's runtime class equals
 * getMessageClass, passing encodingName along. restore ignores the stream and builds the message
 * from the context and id it receives.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {
   /**
    * Built when the class loads, via toKeyChars and then decode, and used only in the assertion in
    * store.
    */
   private static final String encodingName = decode(toKeyChars(""));

   public int getMessageType() {
      return 21;
   }

   public Class getMessageClass() {
      return GetDefaultConfigurationsMsg.class;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      // Compares the exact class, so a subclass is rejected even though it would pass an
      // instanceof check.
      Assert.areEqual(this.getMessageClass(), msg.getClass(), encodingName);
   }

   public ManagerMsg restore(ConnectionContext context, long id, InputStream stream) throws IOException {
      // Nothing is consumed from the stream, matching store, which writes nothing.
      return new GetDefaultConfigurationsMsg(context, id);
   }

   /**
    * Only a one-char input is XORed here, with 127, and decode then applies 88 to index 0.
    */
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 127);
      }

      return chars;
   }

   // XORs each char with a key cycling through five values
   private static String decode(char[] chars) {
      // The key is chosen by i % 5. Indices 1 and 2 share 68, so index 6 and index 7 use the same
      // key.
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 88;
            break;
         case 1:
            key = 68;
            break;
         case 2:
            key = 68;
            break;
         case 3:
            key = 14;
            break;
         default:
            key = 127;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
