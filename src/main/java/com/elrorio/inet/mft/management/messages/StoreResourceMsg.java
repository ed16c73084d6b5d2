/*
 * Wraps a ResourceDescriptor and its domain name as a ManagerMsg to be stored. createOutgoing
 * fires a GetIdRequest for the id, and the constructor is used directly when
 * StoreResourceMsg$Assembler rebuilds an incoming message. accept forwards the message to a
 * StoreResourceMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg extends ManagerMsg {
   private final String domainName;
   private final ResourceDescriptor descriptor;
   /**
    * Here entry 0 is the name and entry 1 is the parameter prefix, the reverse of StoreMonitorMsg
    * and StoreReportMsg.
    */
   private static final String[] strings = new String[]{decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

   public static StoreResourceMsg createOutgoing(ConnectionContext context, String domainName, ResourceDescriptor descriptor) {
      // A new id is fetched through the context for every outgoing message before construction.
      return new StoreResourceMsg(context, (new GetIdRequest(context)).fire().getId(), domainName, descriptor);
   }

   public StoreResourceMsg(ConnectionContext context, long id, String domainName, ResourceDescriptor descriptor) {
      super(context, id);
      // The domain name and the descriptor are both checked by Assert.notNull before they are
      // stored.
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public ResourceDescriptor getDescriptor() {
      return this.descriptor;
   }

   @Override
   public String getName() {
      return strings[0];
   }

   @Override
   public String getParametersString() {
      // The long id is appended in decimal after entry 1, so id 15 gives that prefix followed by
      // "15".
      return strings[1] + this.id;
   }

   /**
    * The handler is cast to StoreResourceMsg$Handler, so any other handler type causes
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((StoreResourceMsg$Handler)handler).handle(this);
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
         // Index 0 and index 5 both select key 59, since 5 % 5 = 0.
         switch(index % 5) {
         case 0:
            key = 59;
            break;
         case 1:
            key = 95;
            break;
         case 2:
            key = 83;
            break;
         case 3:
            key = 115;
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
