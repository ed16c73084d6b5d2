package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.HandleException;

/**
 * SFTP FSETSTAT: sets the attributes the file system keeps (the modification time) on the file
 * an open handle names.
 */
public class FourthConnectionHandler extends AbstractAccountHandler implements HashedDataHandler {

    private static final MessageCodec4[] codecs = {new HandleSetStatCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(HashedDataMessage.class, this);
        registerAll(context, codecs);
    }

    public void handle(HashedDataMessage request) {
        ServiceContext context = request.getContext();
        try {
            VfsFileChannel channel = (VfsFileChannel) SessionAttributes.loadValue(request.getData(), context);
            setAttributes(channel.getFile(), request.getKeyInfo());
            sendSuccess(context, request.getRequestId());
        } catch (Throwable t) {
            sendFailure(context, request.getRequestId(), t);
        } finally {
            request.setHandled();
        }
    }

    protected void setAttributes(VfsFile file, FileAttributes2 attributes) throws java.io.IOException {
        Long time = attributes.getModificationTime();
        if (time != null) {
            file.setModificationTime(time.longValue() * 1000L);
        }
    }

    protected void sendSuccess(ServiceContext context, long requestId) {
        new IndexedCommand(context, requestId, 0).execute();
    }

    protected void sendFailure(ServiceContext context, long requestId, Throwable throwable) {
        if (throwable instanceof HandleException) {
            new IndexedCommand(context, requestId, 3).execute();
        } else {
            new IndexedCommand(context, requestId, 4).execute();
        }
    }
}
