package com.elrorio.inet;

/**
 * SFTP WRITE (version 3): answers with version 3 status messages.
 */
public class SessionHandler3 extends AccountPanel {

    private static final MessageCodec4[] codecs = {new CompositeCodec2(), new LongIntBytesCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(BlockEvent.class, this);
        registerAll(context, codecs);
    }

    @Override
    protected void replyOk(ServiceContext context, long requestId) {
        new BinaryDataRequest(context, requestId, 0, "", "").execute();
    }

    @Override
    protected void replyError(ServiceContext context, long requestId) {
        new BinaryDataRequest(context, requestId, 4, "", "").execute();
    }
}
