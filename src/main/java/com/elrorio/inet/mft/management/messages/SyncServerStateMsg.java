/*
 * Packages a ManagerConfiguration, a substitution string and a force-start flag as one ManagerMsg.
 * createOutgoing fetches a new id through GetIdRequest, and the constructor also rebuilds incoming
 * messages for SyncServerStateMsg$Assembler. The fields are set only in the constructor, and no
 * shown code reassigns them. accept dispatches to a SyncServerStateMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SyncServerStateMsg extends ManagerMsg {
   private ManagerConfiguration managerConfiguration;
   private String substitution;
   private boolean forceStart;
   /**
    * Entry 0 is returned by getName, and entry 1 prefixes the id in getParametersString.
    */
   private static final String[] strings = new String[]{decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

   public static SyncServerStateMsg createOutgoing(ConnectionContext context, ManagerConfiguration managerConfiguration, String substitution, boolean forceStart) {
      // The id comes from firing a GetIdRequest on the same context, so each outgoing message gets
      // one before construction.
      return new SyncServerStateMsg(context, (new GetIdRequest(context)).fire().getId(), managerConfiguration, substitution, forceStart);
   }

   public SyncServerStateMsg(ConnectionContext context, long id, ManagerConfiguration managerConfiguration, String substitution, boolean forceStart) {
      super(context, id);
      // The two references are checked by Assert.notNull; forceStart is a primitive and has no
      // null case.
      Assert.notNull(managerConfiguration);
      this.managerConfiguration = managerConfiguration;
      Assert.notNull(substitution);
      this.substitution = substitution;
      this.forceStart = forceStart;
   }

   public ManagerConfiguration getManagerConfiguration() {
      return this.managerConfiguration;
   }

   public String getSubstitution() {
      return this.substitution;
   }

   public boolean isForceStart() {
      return this.forceStart;
   }

   @Override
   public String getName() {
      return strings[0];
   }

   @Override
   public String getParametersString() {
      // Concatenation writes the long id in decimal, so id 3 appends "3".
      return strings[1] + this.id;
   }

   /**
    * The handler is cast to SyncServerStateMsg$Handler, so a handler of another type throws
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((SyncServerStateMsg$Handler)handler).handle(this);
   }

   private static char[] toXorChars(String charset) {
      char[] chars = charset.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 16;
      }

      return chars;
   }

   // Each char is XORed with a rotating five-value key.
   private static String decodeXor(char[] charset) {
      int len = charset.length;

      for(int index = 0; len > index; ++index) {
         char[] buf = charset;
         int position = index;
         char original = charset[index];
         byte key;
         // Index 4 and index 9 both take the default key 16, because both leave remainder 4.
         switch(index % 5) {
         case 0:
            key = 52;
            break;
         case 1:
            key = 8;
            break;
         case 2:
            key = 105;
            break;
         case 3:
            key = 10;
            break;
         default:
            key = 16;
         }

         char decoded = (char)(original ^ key);
         buf[position] = decoded;
      }

      return (new String(charset)).intern();
   }
}
