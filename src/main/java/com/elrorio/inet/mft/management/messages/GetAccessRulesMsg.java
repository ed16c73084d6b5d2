/*
 * Request message that carries one non-null domain name. createOutgoing builds it with a fresh id
 * from a fired GetIdRequest, while the assembler's restore builds it with an id it was given.
 * getName and getParametersString read the static names table, and accept hands the message to a
 * GetAccessRulesMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetAccessRulesMsg extends ManagerMsg {
   private final String domainName;
   /**
    * Both entries are built when the class loads. Index 1 is returned by getName, and index 0
    * prefixes getParametersString.
    */
   private static final String[] names = new String[]{
      decode(toKeyChars("")),
      decode(toKeyChars(""))
   };

   public static GetAccessRulesMsg createOutgoing(ConnectionContext context, String domainName) {
      // fire() returns the request, and its getId supplies the id for the new message, so each
      // outgoing message asks the context for its own id.
      return new GetAccessRulesMsg(context, new GetIdRequest(context).fire().getId(), domainName);
   }

   public GetAccessRulesMsg(ConnectionContext context, long id, String domainName) {
      super(context, id);
      // A null domain name is rejected here, so store never has to write null.
      Assert.notNull(domainName);
      this.domainName = domainName;
   }

   public String getDomainName() {
      return this.domainName;
   }

   @Override
   public String getName() {
      return names[1];
   }

   @Override
   public String getParametersString() {
      // With id 42 the result is names[0] followed directly by "42", with no separator.
      return new StringBuilder().append(names[0]).append(this.id).toString();
   }

   /**
    * A handler that does not implement GetAccessRulesMsg$Handler causes a ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((GetAccessRulesMsg$Handler)handler).handle(this);
   }

   /**
    * A single char is XORed with '<' here and then with 28 in decode; longer or empty input is
    * returned untouched.
    */
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ '<');
      }

      return chars;
   }

   // XORs each char with a key cycling through five values
   private static String decode(char[] chars) {
      // The key follows i % 5, so index 3 uses 109 and index 5 starts the cycle again at 28.
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 28;
            break;
         case 1:
            key = 22;
            break;
         case 2:
            key = 99;
            break;
         case 3:
            key = 109;
            break;
         default:
            key = 60;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
