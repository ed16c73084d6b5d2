/*
 * Holds an account array and a quota map next to the ManagerMsg context and id, and passes itself
 * to an AccountsMsg$Handler on accept. getName and getParametersString read a two-entry static
 * string table, produced at class initialization by decodeChars followed by decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

public class AccountsMsg
   extends ManagerMsg {
   private final Account[] accounts;
   private final Map quotas;

   public AccountsMsg(ConnectionContext context, long id, Account[] accounts, Map quotas) {
      super(context, id);
      // Each argument is checked before its field is set. The array and map are kept by reference,
      // not copied.
      Assert.notNull(accounts);
      this.accounts = accounts;
      Assert.notNull(quotas);
      this.quotas = quotas;
   }

   public Account[] getAccounts() {
      return this.accounts;
   }

   public Map getQuotas() {
      return this.quotas;
   }

   @Override
   public String getName() {
      return strings[1];
   }

   @Override
   public String getParametersString() {
      // Text is table entry 0 with the numeric id appended; getName uses entry 1.
      return strings[0] + this.id;
   }

   /**
    * The handler must implement AccountsMsg$Handler, or the cast throws ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((AccountsMsg$Handler)handler).handle(this);
   }


   private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
   private static char[] decodeChars(String value){
      // A one-character input is XORed with 0x19, which is 25, the same as the i % 5 == 4 key
      // below; inputs of any other length come back unaltered.
      char[] x = value.toCharArray();
      if (x.length == 1)
         x[0] ^= '\u0019';
      return x;
   }

   // Decodes a string table entry with a repeating five-value XOR key
   private static String decodeString(char[] chars){
      int size = chars.length;
      // Works in place on the caller's array. Position 6 takes key 120 because 6 % 5 is 1, and
      // position 9 takes 25.
      for (int i = 0; size > i; i++) {
         char[] buffer = chars;
         int index = i;
         char c = buffer[index];
         int key;
         switch (i % 5) {
            case 0:
               key = 75;
               break;
            case 1:
               key = 120;
               break;
            case 2:
               key = 78;
               break;
            case 3:
               key = 103;
               break;
            default:
               key = 25;
         }
         buffer[index] = (char)(c ^ key);
      }
      return new String(chars).intern();
   }
}
