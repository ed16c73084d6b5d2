/*
 * Requests deletion of an account template, named by domain and template name, together with the
 * ManagerMsg context and id, and passes itself to a DeleteAccountTemplateMsg$Handler through
 * accept. createOutgoing draws its id from GetIdRequest. The name and parameter text come from a
 * four-entry static table, built at class initialization by decodeChars followed by decodeString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteAccountTemplateMsg
   extends ManagerMsg {
   private final String domainName;
   private final String templateName;

   public static DeleteAccountTemplateMsg createOutgoing(ConnectionContext context, String domainName, String templateName) {
      // The id is obtained by firing a GetIdRequest on the same context, not passed in by the
      // caller.
      return new DeleteAccountTemplateMsg(context, (new GetIdRequest(context)).fire().getId(), domainName, templateName);
   }

   public DeleteAccountTemplateMsg(ConnectionContext context, long id, String domainName, String templateName) {
      super(context, id);
      // The domain name is checked before the template name, and each is checked before its field
      // is set.
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(templateName);
      this.templateName = templateName;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public String getTemplateName() {
      return this.templateName;
   }

   @Override
   public String getName() {
      return strings[0];
   }

   @Override
   public String getParametersString() {
      // Entries 1, 2 and 3 are joined, in that order, with the id, the domain name and the
      // template name. Entry 0 serves getName.
      return strings[1] + this.id + strings[2] + this.domainName + strings[3] + this.templateName;
   }

   /**
    * The handler must implement DeleteAccountTemplateMsg$Handler, or the cast throws
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((DeleteAccountTemplateMsg$Handler)handler).handle(this);
   }

   private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
      , decodeString(decodeChars(""))};
   private static char[] decodeChars(String value) {
      // Only a single-character input is changed, by XOR with 0x67, which is 103 and equal to the
      // default key below.
      char[] x = value.toCharArray();
      if (x.length == 1)
         x[0] ^= '\u0067';
      return x;
   }

   // Decodes a string table entry with a repeating five-value XOR key
   private static String decodeString(char[] chars) {
      int size = chars.length;
      // Rewrites the array in place, with the key chosen by i % 5; position 6 takes 81, as
      // position 1 does, and position 9 takes 103.
      for (int i = 0; size > i; i++) {
         char[] buffer = chars;
         int index = i;
         char c = buffer[index];
         int key;
         switch (i % 5) {
            case 0:
               key = 112;
               break;
            case 1:
               key = 81;
               break;
            case 2:
               key = 89;
               break;
            case 3:
               key = 87;
               break;
            default:
               key = 103;
         }
         buffer[index] = (char)(c ^ key);
      }
      return new String(chars).intern();
   }
}
