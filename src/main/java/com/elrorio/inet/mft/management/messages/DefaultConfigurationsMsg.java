/*
 * Holds a Configuration array next to the ManagerMsg context and id, and passes itself to a
 * DefaultConfigurationsMsg$Handler through accept. getName and getParametersString read a
 * two-entry static table, computed at class initialization by decodeChars and then decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DefaultConfigurationsMsg
   extends ManagerMsg {
   private final Configuration[] configurations;

   public DefaultConfigurationsMsg(ConnectionContext context, long id, Configuration[] configurations) {
      super(context, id);
      Assert.notNull(configurations);
      // The array is kept by reference, so changes made through getConfigurations' result also
      // change what this message holds.
      this.configurations = configurations;
   }

   public Configuration[] getConfigurations() {
      return this.configurations;
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      return strings[0] + this.id;
   }

   /**
    * The handler must implement DefaultConfigurationsMsg$Handler, or the cast throws
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((DefaultConfigurationsMsg$Handler)handler).handle(this);
   }


   private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
   private static char[] decodeChars(String value){
      // Only a one-character input changes, by XOR with 0x5A, which is 90, the key used below when
      // i % 5 is 4.
      char[] x = value.toCharArray();
      if (x.length == 1)
         x[0] ^= '\u005A';
      return x;
   }

   // Decodes a string table entry with a repeating five-value XOR key
   private static String decodeString(char[] chars){
      int size = chars.length;
      // Overwrites the array in place, cycling five keys by i % 5; for example, position 8 takes
      // 32, as position 3 does.
      for (int i = 0; size > i; i++) {
         char[] buffer = chars;
         int index = i;
         char c = buffer[index];
         int key;
         switch (i % 5) {
            case 0:
               key = 46;
               break;
            case 1:
               key = 12;
               break;
            case 2:
               key = 34;
               break;
            case 3:
               key = 32;
               break;
            default:
               key = 90;
         }
         buffer[index] = (char)(c ^ key);
      }
      return new String(chars).intern();
   }
}
