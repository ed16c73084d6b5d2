package com.elrorio.inet;

import com.elrorio.inet.vfs.DeleteRequest;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;

/**
 * Answers the SFTP OPENDIR request: checks that the directory may be listed, reads its entries
 * and answers with a handle that READDIR reads them through.
 */
public class DirectoryListingHandler extends AbstractAccountHandler implements RetryEventHandler {

    private static final MessageCodec4[] codecs = {new ProxyCodec(), new LoginCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(RetryEvent.class, this);
        registerAll(context, codecs);
    }

    public void onRetry(RetryEvent request) {
        ServiceContext context = request.getContext();
        try {
            UserRoot root = getVfsRoot(context);
            VfsFile directory = root.getFile(request.getText());
            if (!directory.exists() || !directory.isDirectory()) {
                sendAcknowledgement(context, request.getRequestId());
            } else {
                new DeleteRequest(context, getAccount(context), directory).check();
                BatchedFileTransfer transfer = new BatchedFileTransfer(context, getAccount(context), listFiles(root, directory), directory);
                sendHandle(context, request.getRequestId(), SessionAttributes.storeValue(context, transfer));
            }
        } catch (Throwable t) {
            sendFailure(context, request.getRequestId(), t);
        } finally {
            request.setHandled();
        }
    }

    /**
     * The entries of the directory; none below a mapped folder whose subdirectories may not be browsed.
     */
    protected FileInfo[] listFiles(UserRoot root, VfsFile directory) throws Exception {
        VfsFile normal = root.getFile(VirtualPathUtils.normalize(directory.getPath()));
        return normal == null
                || normal.getPath().equals(directory.getPath())
                || normal.getPolicy().isSubdirectoriesBrowsingAllowed() ? root.list(directory.getPath()) : new FileInfo[0];
    }

    protected void sendHandle(ServiceContext context, long requestId, byte[] handle) {
        new BinaryCommand(context, requestId, handle).execute();
    }

    /**
     * Status 2: no such directory.
     */
    protected void sendAcknowledgement(ServiceContext context, long requestId) {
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
