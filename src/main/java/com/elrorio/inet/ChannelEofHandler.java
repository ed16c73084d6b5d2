package com.elrorio.inet;

public class ChannelEofHandler extends AbstractAccountHandler implements ChannelDataMessageListener {

    private static final MessageCodec4[] CODECS = new MessageCodec4[]{
            new IndexedCommandCodec()
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext connection = event.getConnection();

        connection.bind(ChannelDataMessage.class, this);
        registerAll(connection, CODECS);
    }

    public void handleEvent(ChannelDataMessage message) {
        ServiceContext connection = message.getConnection();

        sendEof(connection, message.getChannelId());

        message.setHandled();
    }

    protected void sendEof(ServiceContext connection, long code) {
        new IndexedCommand(connection, code, 8).execute();
    }
}
