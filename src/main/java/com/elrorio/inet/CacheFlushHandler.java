package com.elrorio.inet;

/**
 * SFTP STATUS sent to the server (version 3): not a request, answered as unsupported.
 */
public class CacheFlushHandler extends NineteenthConnectionHandler implements BinaryDataRequestListener {

    private static final MessageCodec4[] codecs = {new LongIntBytesCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(BinaryDataRequest.class, this);
        registerAll(context, codecs);
    }

    public void handleEvent(BinaryDataRequest status) {
        try {
            sendUnsupported(status.getContext(), status.getRequestId());
        } finally {
            status.setHandled();
        }
    }

    @Override
    protected void sendUnsupported(ServiceContext context, long requestId) {
        new BinaryDataRequest(context, requestId, 8, "", "").execute();
    }
}
