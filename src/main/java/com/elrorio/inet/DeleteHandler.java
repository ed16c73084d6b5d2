package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsDeleteEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * Handles directory removal.
 */
public class DeleteHandler extends AbstractAccountHandler implements TransferEventHandler3 {

    private static final MessageCodec4[] codecs = new MessageCodec4[]{new LongBytesSerializer(), new IndexedCommandCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext serviceContext = event.getConnection();
        serviceContext.bind(TextMessage2.class, this);
        registerAll(serviceContext, codecs);
    }

    @Override
    public void handleTransfer(TextMessage2 textMessage) {
        ServiceContext serviceContext = textMessage.getServiceContext();
        try {
            VfsFile file = getVfsRoot(serviceContext).getFile(textMessage.getText());
            if (file.isDirectory()) {
                clearDirectory(serviceContext, file);
                file.delete(false);
                sendSuccess(serviceContext, textMessage.getRequestId());
                new VfsDeleteEvent(serviceContext, getAccount(serviceContext), file, true, true).execute();
            } else {
                sendFailure(serviceContext, textMessage.getRequestId(), null);
            }
        } catch (Throwable th) {
            sendFailure(serviceContext, textMessage.getRequestId(), th);
        } finally {
            textMessage.setHandled();
        }
    }

    protected void clearDirectory(ServiceContext serviceContext, VfsFile file) throws PermissionException {
        new WriteRequest(serviceContext, getAccount(serviceContext), file).check();
    }

    protected void sendSuccess(ServiceContext serviceContext, long requestId) {
        new IndexedCommand(serviceContext, requestId, 0).send();
    }

    protected void sendFailure(ServiceContext serviceContext, long requestId, Throwable exception) {
        if (exception instanceof HandleException) {
            new IndexedCommand(serviceContext, requestId, 3).send();
        } else {
            new IndexedCommand(serviceContext, requestId, 4).send();
        }
    }
}
