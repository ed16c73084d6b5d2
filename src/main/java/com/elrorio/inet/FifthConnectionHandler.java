package com.elrorio.inet;

/**
 * SFTP FSTAT: answers the attributes of the file an open handle names.
 */
public class FifthConnectionHandler extends AbstractAccountHandler implements DataCommandEventHandler {

    private static final MessageCodec4[] codecs = {new HandleStatCodec(), new RecordSerializer(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(DataCommand4.class, this);
        registerAll(context, codecs);
    }

    public void onDataCommand(DataCommand4 request) {
        ServiceContext context = request.getContext();
        try {
            VfsFileChannel channel = (VfsFileChannel) SessionAttributes.loadValue(request.getData(), context);
            sendAttributes(context, request.getRequestId(), new FileAttributes2(channel.getFile().asFileInfo()));
        } catch (Throwable t) {
            sendFailure(context, request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    protected void sendAttributes(ServiceContext context, long requestId, FileAttributes2 attributes) {
        new TargetedCommand(context, requestId, attributes).execute();
    }

    protected void sendFailure(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 4).execute();
    }
}
