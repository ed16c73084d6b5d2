/*
 * Base for handlers tied to a single message class: a subclass names that class and processes its
 * messages against a TransferSession. checkMessageType asserts that the runtime class equals
 * getMessageClass() exactly, so a subclass of the expected message fails the check.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class MessageHandler {

   protected static final ProtocolMarker defaultMessage;

   /**
    * Public, mutable and static, so any code can change it for all handlers at once.
    */
   public static boolean strictMode;


   public abstract Class getMessageClass();


   public abstract void process(ProtocolMarker message, TransferSession session) throws IOException;


   protected void checkMessageType(ProtocolMarker message) {
      Assert.areEqual(message.getClass(), getMessageClass(), assertMessage);
   }

   private static final String assertMessage = decode(toChars(""));

   static {
      defaultMessage = new NullHandler();
   }

   private static char[] toChars(String s) {
      char[] temp = s.toCharArray();
      if (temp.length == 1) temp[0] ^= 'e';
      return temp;
   }

   /**
    * XORs each char with a five-entry key cycled by i % 5 and interns the result.
    */
   private static String decode(char[] temp) {
      for (int i = 0, l = temp.length; i < l; ++i) {
         temp[i] ^= (char)((i % 5) == 0 ? 'L' : (i % 5) == 1 ? 5 : (i % 5) == 2 ? '2' : (i % 5) == 3 ? 'E' : 'e');
      }

      return (new String(temp)).intern();
   }
}
