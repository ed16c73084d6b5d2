package com.elrorio.inet;

/**
 * Handles <code>ItemsEvent</code> commands by replying with an
 * <code>IndexedCommand</code>.
 */
public class EchoHandler extends AbstractAccountHandler implements ResultEventHandler2 {
  private static final MessageCodec4[] codecs = {new ItemsEventCodec(), new IndexedCommandCodec()};

  public void handle(ConnectionEvent2 event) {
    ServiceContext context = event.getConnection();
    context.bind(ItemsEvent.class, this);
    registerAll(context, codecs);
  }

  public void handleResult(ItemsEvent command) {
    sendReply(command.getContext(), command.getRequestId());
    command.setHandled();
  }

  protected void sendReply(ServiceContext context, long index) {
    IndexedCommand idx = new IndexedCommand(context, index, 8);
    idx.send();
  }
}
