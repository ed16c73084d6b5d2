/*
 * Carries an array of driver names along with the ManagerMsg context and id, and passes itself to
 * a DBDriversMsg$Handler on accept. createOutgoing obtains a fresh id before constructing the
 * message. The name and parameter text come from a two-entry table that decodeChars and
 * decodeString build at class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DBDriversMsg
   extends ManagerMsg {
   private final String[] drivers;

   public static DBDriversMsg createOutgoing(ConnectionContext context, String[] drivers) {
      // The id comes from firing a GetIdRequest on the same context, so a caller creating an
      // outgoing message never supplies one.
      return new DBDriversMsg(context, (new GetIdRequest(context)).fire().getId(), drivers);
   }

   public DBDriversMsg(ConnectionContext context, long id, String[] drivers) {
      super(context, id);
      // The array is stored by reference after this check, and getDrivers returns that same
      // reference.
      Assert.notNull(drivers);
      this.drivers = drivers;
   }

   public String[] getDrivers() {
      return this.drivers;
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
    * The handler must implement DBDriversMsg$Handler, or the cast throws ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((DBDriversMsg$Handler)handler).handle(this);
   }


   private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
   /**
    * Only a single-character input is XORed, with 0x72, which is 114; all other lengths pass
    * through unchanged.
    */
   private static char[] decodeChars(String value){
      char[] x = value.toCharArray();
      if (x.length == 1)
         x[0] ^= '\u0072';
      return x;
   }

   // Decodes a string table entry with a repeating five-value XOR key
   private static String decodeString(char[] chars){
      int size = chars.length;
      // Edits the array in place. Because case 2 and the default both use 114, positions 2, 4, 7
      // and 9 share that key.
      for (int i = 0; size > i; i++) {
         char[] buffer = chars;
         int index = i;
         char c = buffer[index];
         int key;
         switch (i % 5) {
            case 0:
               key = 28;
               break;
            case 1:
               key = 60;
               break;
            case 2:
               key = 114;
               break;
            case 3:
               key = 42;
               break;
            default:
               key = 114;
         }
         buffer[index] = (char)(c ^ key);
      }
      return new String(chars).intern();
   }
}
