/*
 * On a connection event, binds itself on the service context for ByteArrayEvent and registers its
 * two codecs. On success it answers with a BinaryDataRequest carrying code 0 and two empty
 * strings.
 */
package com.elrorio.inet;

public class SuccessStatusHandler extends AbstractEventHandler {

   @Override
   public void handle(ConnectionEvent2 event) {
      ServiceContext context = event.getConnection();
      context.bind(ByteArrayEvent.class, this);
      registerAll(context, handlers);
   }

   @Override
   protected void onSuccess(ServiceContext context, long id) {
      new BinaryDataRequest(context, id, 0, "", "").execute();
   }


   private static final MessageCodec4[] handlers = {
      new LongBytesMessageCodec(),

      new LongIntBytesCodec(),
   };   
   
}
