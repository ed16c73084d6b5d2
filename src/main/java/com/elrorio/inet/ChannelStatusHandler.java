package com.elrorio.inet;

/**
 * SFTP STAT (version 3): answers with version 3 status messages.
 */
public class ChannelStatusHandler extends EighteenthConnectionHandler {

    private static final MessageCodec4[] codecs = {new LongBytesCodec2(), new RecordSerializer(), new LongIntBytesCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(TextMessage3.class, this);
        registerAll(context, codecs);
    }

    @Override
    protected void sendNoSuchFile(ServiceContext context, long requestId) {
        new BinaryDataRequest(context, requestId, 2, "", "").execute();
    }

    @Override
    protected void sendFailure(ServiceContext context, long requestId) {
        new BinaryDataRequest(context, requestId, 4, "", "").execute();
    }
}
