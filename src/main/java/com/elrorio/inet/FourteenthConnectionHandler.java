package com.elrorio.inet;

/**
 * SFTP REALPATH (version 1 and 2): answers the absolute path, or failure.
 */
public class FourteenthConnectionHandler extends AbstractExtendedModule {

    private static final MessageCodec4[] codecs = {new LongBytesCodec(), new ItemsEventCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(BinaryPayloadEvent.class, this);
        registerAll(context, codecs);
    }

    protected void sendRequest(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 4).execute();
    }
}
