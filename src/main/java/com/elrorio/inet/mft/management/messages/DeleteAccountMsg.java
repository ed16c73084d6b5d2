/*
 * Requests deletion of one account, named by domain and account name, on top of the ManagerMsg
 * context and id, and passes itself to a DeleteAccountMsg$Handler on accept. createOutgoing
 * fetches a new id through GetIdRequest. The name and parameter text come from a four-entry static
 * table, built at class initialization by decodeChars and decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteAccountMsg
   extends ManagerMsg {
   private final String domainName;
   private final String accountName;

   public static DeleteAccountMsg createOutgoing(ConnectionContext context, String domainName, String accountName) {
      // Fires a GetIdRequest on the given context to obtain the id, so outgoing messages never
      // take a caller-chosen one.
      return new DeleteAccountMsg(context, (new GetIdRequest(context)).fire().getId(), domainName, accountName);
   }

   public DeleteAccountMsg(ConnectionContext context, long id, String domainName, String accountName) {
      super(context, id);
      // Both names are checked before their field is assigned, so a constructed message always
      // holds two non-null strings.
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(accountName);
      this.accountName = accountName;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public String getAccountName() {
      return this.accountName;
   }

   @Override
   public String getName() {
      return strings[3];
   }

   @Override
   public String getParametersString() {
      // The table is used out of order: entry 1, the id, entry 2, the domain name, entry 0, and
      // then the account name. Entry 3 is reserved for getName.
      return strings[1] + this.id + strings[2] + this.domainName + strings[0] + this.accountName;
   }

   /**
    * The handler must implement DeleteAccountMsg$Handler, or the cast throws ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((DeleteAccountMsg$Handler)handler).handle(this);
   }


   private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
   private static char[] decodeChars(String value){
      // Only single-character input is XORed, with 0x12, which is 18, the same as the default key
      // below.
      char[] x = value.toCharArray();
      if (x.length == 1)
         x[0] ^= '\u0012';
      return x;
   }

   // Decodes a string table entry with a repeating five-value XOR key
   private static String decodeString(char[] chars){
      int size = chars.length;
      // Edits the array in place using key i % 5; position 3 uses 94 and position 8 reuses it.
      for (int i = 0; size > i; i++) {
         char[] buffer = chars;
         int index = i;
         char c = buffer[index];
         int key;
         switch (i % 5) {
            case 0:
               key = 121;
               break;
            case 1:
               key = 51;
               break;
            case 2:
               key = 53;
               break;
            case 3:
               key = 94;
               break;
            default:
               key = 18;
         }
         buffer[index] = (char)(c ^ key);
      }
      return new String(chars).intern();
   }
}
