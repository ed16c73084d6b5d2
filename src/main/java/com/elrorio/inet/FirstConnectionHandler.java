package com.elrorio.inet;

/**
 * SFTP ATTRS sent to the server (version 1 and 2): not a request, answered as unsupported.
 */
public class FirstConnectionHandler extends AbstractProtocolModule {

    private static final MessageCodec4[] codecs = {new RecordSerializer(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(TargetedCommand.class, this);
        registerAll(context, codecs);
    }

    protected void sendRequest(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 8).execute();
    }
}
