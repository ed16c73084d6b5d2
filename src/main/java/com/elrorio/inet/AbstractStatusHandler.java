package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsDeleteEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.HandleException;

/**
 * Answers the SFTP REMOVE request: deletes the named file (not a directory) when the account may.
 */
public class AbstractStatusHandler extends AbstractAccountHandler implements ChannelFrameHandler {

    private static final MessageCodec4[] codecs = {new TextPacketCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(TextPacket.class, this);
        registerAll(context, codecs);
    }

    public void onFrame(TextPacket request) {
        ServiceContext context = request.getContext();
        try {
            Account account = getAccount(context);
            VfsFile file = getVfsRoot(context).getFile(request.getText());
            if (file.isDirectory()) {
                onFailure(context, request.getRequestId(), null);
            } else {
                new WriteRequest(context, account, file).check();
                file.delete(false);
                onSuccess(context, request.getRequestId());
                new VfsDeleteEvent(context, account, file, false, true).execute();
            }
        } catch (Throwable t) {
            onFailure(context, request.getRequestId(), t);
        } finally {
            request.setHandled();
        }
    }

    protected void onSuccess(ServiceContext context, long id) {
        new IndexedCommand(context, id, 0).execute();
    }

    protected void onFailure(ServiceContext context, long id, Throwable throwable) {
        if (throwable instanceof HandleException) {
            new IndexedCommand(context, id, 3).execute();
        } else {
            new IndexedCommand(context, id, 4).execute();
        }
    }
}
