package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsFile;

/**
 * SFTP STAT: answers the attributes of the named file, or that it does not exist.
 */
public class EighteenthConnectionHandler extends AbstractAccountHandler implements DataEventHandler2 {

    private static final MessageCodec4[] codecs = {new LongBytesCodec2(), new RecordSerializer(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(TextMessage3.class, this);
        registerAll(context, codecs);
    }

    public void onData(TextMessage3 request) {
        ServiceContext context = request.getContext();
        try {
            VfsFile file = getVfsRoot(context).resolve(request.getText());
            if (file.exists()) {
                sendAttributes(context, request.getRequestId(), new FileAttributes2(file.asFileInfo()));
            } else {
                sendNoSuchFile(context, request.getRequestId());
            }
        } catch (Throwable t) {
            sendFailure(context, request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    protected void sendAttributes(ServiceContext context, long requestId, FileAttributes2 attributes) {
        new TargetedCommand(context, requestId, attributes).execute();
    }

    protected void sendNoSuchFile(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 2).execute();
    }

    protected void sendFailure(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 4).execute();
    }
}
