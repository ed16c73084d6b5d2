/*
 * Carries a Report together with its domain name, as a ManagerMsg identified by an id.
 * createOutgoing obtains a new id from GetIdRequest, and StoreReportMsg$Assembler.restore calls
 * the constructor directly with a received id. Both payload fields are final and are checked by
 * Assert.notNull, and accept routes the message to a StoreReportMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreReportMsg extends ManagerMsg {
   private final String domainName;
   private final Report report;
   /**
    * Entry 1 serves as the name, and entry 0 as the prefix in getParametersString.
    */
   private static final String[] strings = new String[]{decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

   public static StoreReportMsg createOutgoing(ConnectionContext context, String domainName, Report report) {
      // The id is read from fire().getId() on a new GetIdRequest over the same context before
      // construction.
      return new StoreReportMsg(context, (new GetIdRequest(context)).fire().getId(), domainName, report);
   }

   public StoreReportMsg(ConnectionContext context, long id, String domainName, Report report) {
      super(context, id);
      // Each reference is checked by Assert.notNull before assignment.
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(report);
      this.report = report;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public Report getReport() {
      return this.report;
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      // Concatenation renders the long id as decimal, so id 7 appends "7".
      return strings[0] + this.id;
   }

   /**
    * A handler that does not implement StoreReportMsg$Handler fails this cast with
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((StoreReportMsg$Handler)handler).handle(this);
   }

   private static char[] toXorChars(String charset) {
      char[] chars = charset.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 33;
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
         // Index 3 selects key 69, and index 8 does too, since 8 % 5 = 3.
         switch(index % 5) {
         case 0:
            key = 92;
            break;
         case 1:
            key = 25;
            break;
         case 2:
            key = 62;
            break;
         case 3:
            key = 69;
            break;
         default:
            key = 33;
         }

         char decoded = (char)(original ^ key);
         buf[position] = decoded;
      }

      return (new String(charset)).intern();
   }
}
