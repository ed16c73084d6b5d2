/*
 * Writes and reads a TextMessage as two tokens, the codec name and then the text, each using
 * strings[1] as separator. read returns null when the first token is not this codec's name, so the
 * caller can try another codec on the same input. The codec is not a feature and has no
 * per-instance state.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec implements MessageCodec {

   private static final String[] strings;

   static {
      strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
   }   
   
   //--------------------------------------------------------------------------


   public String getName() {
      return strings[2];
   }

   public Class getMessageClass() {
      return TextMessage.class;
   }

   public String getHelp() {
      return strings[0];
   }

   public boolean isFeature() {
      return false;
   }  


   public void write(BaseRequest message, OutputStream out) throws IOException {
      TextMessage handleMessage = (TextMessage)message;
      ProtocolIO.writeToken(getName(), strings[1], false, false, out);
      ProtocolIO.writeToken(handleMessage.getText(), strings[1], false, true, out);
   }


   public BaseRequest read(ServiceContext session, InputStream in) throws IOException {
      final String tokenSeparator = strings[1];
      String token = ProtocolIO.readToken(in, false, tokenSeparator);
      // The name match ignores case, so the peer may send the name in any case.
      if (!token.equalsIgnoreCase(getName()))
         return null;

      String sessionIdStr = ProtocolIO.readToken(in, true, tokenSeparator);
      return new TextMessage(session, sessionIdStr);
   }

   private static char[] toChars(String s) {
      char[] temp = s.toCharArray();
      if (temp.length == 1) temp[0] ^= 'g';
      return temp;
   }

   private static String decode(char[] temp) {
      for (int i = 0, l = temp.length; i < l; ++i) {
         // XORs each char with a five-entry key cycled by i % 5 and interns the result.
         temp[i] ^= (char)((i % 5) == 0 ? 'k' : (i % 5) == 1 ? 24 : (i % 5) == 2 ? '#' : (i % 5) == 3 ? 22 : 'g');
      }

      return (new String(temp)).intern();
   }

}
