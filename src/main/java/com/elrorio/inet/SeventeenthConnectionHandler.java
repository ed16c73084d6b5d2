package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.HandleException;

/**
 * SFTP SETSTAT: sets the attributes the file system keeps (the modification time) on the named
 * file when the account may change it.
 */
public class SeventeenthConnectionHandler extends AbstractAccountHandler implements DataPacketHandler {

    private static final MessageCodec4[] codecs = {new ThreePartMessageCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(DataPacket2.class, this);
        registerAll(context, codecs);
    }

    public void onDataPacket(DataPacket2 request) {
        ServiceContext context = request.getContext();
        try {
            VfsFile file = getVfsRoot(context).getFile(request.getText());
            if (!file.exists()) {
                sendNoSuchFile(context, request.getRequestId());
            } else {
                new WriteRequest(context, getAccount(context), file).check();
                Long time = request.getPayload().getModificationTime();
                if (time != null) {
                    file.setModificationTime(time.longValue() * 1000L);
                }
                sendSuccess(context, request.getRequestId());
            }
        } catch (Throwable t) {
            sendFailure(context, request.getRequestId(), t);
        } finally {
            request.setHandled();
        }
    }

    protected void sendSuccess(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 0).execute();
    }

    protected void sendNoSuchFile(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 2).execute();
    }

    protected void sendFailure(ServiceContext context, long requestId, Throwable throwable) {
        if (throwable instanceof HandleException) {
            new IndexedCommand(context, requestId, 3).execute();
        } else {
            new IndexedCommand(context, requestId, 4).execute();
        }
    }
}
