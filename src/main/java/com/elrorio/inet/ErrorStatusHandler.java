package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorStatusHandler extends AbstractStatusHandler {

   @Override
   public void handle(ConnectionEvent2 event) {
      ServiceContext context = event.getConnection();
      context.bind(TextPacket.class, this);
      registerAll(context, handlers);
   }

   @Override
   protected void onSuccess(ServiceContext context, long id) {
      new BinaryDataRequest(context, id, 0, "", "").execute();
   }


   @Override
   protected void onFailure(ServiceContext context, long id, Throwable throwable) {
      if (throwable instanceof HandleException)
         new BinaryDataRequest(context, id, 3, strings[2], strings[0]).execute();
      else
         new BinaryDataRequest(context, id, 4, strings[1], strings[0]).execute();
   }
      
   
  //--------------------------------------------------------------------------

  private static final String[] strings;
  
  static {
     strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
  }

   
   private static final MessageCodec4[] handlers = {
      new TextPacketCodec(),

      new LongIntBytesCodec(),
   };   
   

   private static char[] toChars(String s) {
      char[] temp = s.toCharArray();
      if (temp.length == 1) temp[0] ^= '\u0003';
      return temp;
   }

   private static String decode(char[] temp) {
      for (int i = 0, l = temp.length; i < l; ++i) {
         temp[i] ^= (char)((i % 5) == 0 ? '\u0014' : (i % 5) == 1 ? '\u001c' : (i % 5) == 2 ? '\r' : (i % 5) == 3 ? '\u001a' : '\u0003');
      }

      return (new String(temp)).intern();
   }
   
}
