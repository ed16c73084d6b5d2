package com.elrorio.inet;

/**
 * SFTP STATUS sent to the server (version 1 and 2): not a request, answered as unsupported.
 */
public class NineteenthConnectionHandler extends AbstractAccountHandler implements RenameResultHandler {

    private static final MessageCodec4[] codecs = {new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(IndexedCommand.class, this);
        registerAll(context, codecs);
    }

    public void onRenameResult(IndexedCommand status) {
        try {
            sendUnsupported(status.getContext(), status.getRequestId());
        } finally {
            status.setHandled();
        }
    }

    protected void sendUnsupported(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 8).execute();
    }
}
