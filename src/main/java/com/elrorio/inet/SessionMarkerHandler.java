package com.elrorio.inet;

/**
 * Session marker handler.
 */
public class SessionMarkerHandler extends AbstractAccountHandler implements DataCommandHandler {

    private static final MessageCodec4[] codecs = new MessageCodec4[]{new DataCommandCodec(), new IndexedCommandCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext serviceContext = event.getConnection();
        serviceContext.bind(DataCommand3.class, this);
        registerAll(serviceContext, codecs);
    }

    @Override
    public void handle(DataCommand3 dataCommand) {
        sendStatus(dataCommand.getServiceContext(), dataCommand.getRequestId());
        dataCommand.setHandled();
    }

    protected void sendStatus(ServiceContext serviceContext, long requestId) {
        new IndexedCommand(serviceContext, requestId, 8).send();
    }
}
