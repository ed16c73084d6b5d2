package com.elrorio.inet;

/**
 * SFTP FSTAT (version 3): answers with version 3 status messages.
 */
public class ChannelOpenHandler extends FifthConnectionHandler {

    private static final MessageCodec4[] codecs = {new HandleStatCodec(), new RecordSerializer(), new LongIntBytesCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(DataCommand4.class, this);
        registerAll(context, codecs);
    }

    @Override
    protected void sendFailure(ServiceContext context, long requestId) {
        new BinaryDataRequest(context, requestId, 4, "", "").execute();
    }
}
