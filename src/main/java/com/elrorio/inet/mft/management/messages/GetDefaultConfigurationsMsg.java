/*
 * Request message with no data of its own apart from the ManagerMsg id. createOutgoing gets a
 * fresh id by firing a GetIdRequest on the context, and the assembler supplies an id it already
 * has. getName and getParametersString read the static names table, and accept dispatches to a
 * GetDefaultConfigurationsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDefaultConfigurationsMsg extends ManagerMsg {
   /**
    * Both entries are computed at class load; index 1 goes to getName and index 0 to
    * getParametersString.
    */
   private static final String[] names = new String[]{
      decode(toKeyChars("")),
      decode(toKeyChars(""))
   };

   public static GetDefaultConfigurationsMsg createOutgoing(ConnectionContext context) {
      // Each outgoing message costs one fired GetIdRequest, and the returned getId becomes its id.
      return new GetDefaultConfigurationsMsg(context, new GetIdRequest(context).fire().getId());
   }

   public GetDefaultConfigurationsMsg(ConnectionContext context, long id) {
      super(context, id);
   }

   @Override
   public String getName() {
      return names[1];
   }

   @Override
   public String getParametersString() {
      // For id 12 the result is names[0] followed by "12".
      return new StringBuilder().append(names[0]).append(this.id).toString();
   }

   /**
    * A ClassCastException is thrown if handler does not implement
    * GetDefaultConfigurationsMsg$Handler.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((GetDefaultConfigurationsMsg$Handler)handler).handle(this);
   }

   /**
    * A single char is XORed with '>' here and then with 68 in decode; longer or empty input is
    * unchanged.
    */
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ '>');
      }

      return chars;
   }

   // XORs each char with a key cycling through five values
   private static String decode(char[] chars) {
      // The key cycles by i % 5, so index 3 uses 39 and index 5 returns to 68.
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 68;
            break;
         case 1:
            key = 115;
            break;
         case 2:
            key = 34;
            break;
         case 3:
            key = 39;
            break;
         default:
            key = 62;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
