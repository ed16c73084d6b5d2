package com.elrorio.inet;

/**
 * SFTP HANDLE sent to the server (version 1 and 2): not a request, answered as unsupported.
 */
public class SixthConnectionHandler extends AbstractChannelRequestHandler {

    private static final MessageCodec4[] codecs = {new LoginCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(BinaryCommand.class, this);
        registerAll(context, codecs);
    }

    protected void sendCloseMessage(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 8).execute();
    }
}
