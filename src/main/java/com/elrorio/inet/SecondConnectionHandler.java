package com.elrorio.inet;

/**
 * SFTP CLOSE (version 1 and 2): closes the handle and answers OK.
 */
public class SecondConnectionHandler extends AbstractEventHandler {

    private static final MessageCodec4[] codecs = {new LongBytesMessageCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(ByteArrayEvent.class, this);
        registerAll(context, codecs);
    }

    protected void onSuccess(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 0).execute();
    }
}
