/*
 * Serves file-open requests. handle binds FlaggedDataMessage to this handler on each new
 * connection and registers three codecs. handleResult resolves the payload as a path under the
 * account's VFS root and opens a channel through performWrite. It then stores the channel in the
 * session and replies with the bytes returned for it. Directories and any thrown error get an
 * IndexedCommand reply instead: code 3 for a HandleException, code 4 otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.VfsDownloadStartedEvent;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class FileWriteHandler extends AbstractAccountHandler implements ResultEventHandler3 {

    /**
     * One shared array of codecs, registered on every connection in this order.
     */
    private static final MessageCodec4[] serializers = {new CompositeCodec(), new LoginCodec(), new IndexedCommandCodec()};

    public void handle(ConnectionEvent2 event) {
        ServiceContext sc = event.getConnection();
        sc.bind(FlaggedDataMessage.class, this);
        registerAll(sc, serializers);
    }
    public void handleResult(FlaggedDataMessage command) {
        ServiceContext context = command.getContext();
        try {
            VfsFile vf = getVfsRoot(context).getFile(command.getPayloadString());
            // A directory is refused with a null cause, so the reply carries code 4.
            if (vf.isDirectory()) {
                sendError(context, command.getTimeout(), null);
            } else {
                VfsFileChannel vfc = performWrite(command, vf);
                // The bytes from storeValue are sent back as the reply payload.
                byte[] query = SessionAttributes.storeValue(context, vfc);
                sendData(context, command.getTimeout(), query);
            }
        }
        catch (Throwable e) {
            sendError(context, command.getTimeout(), e);
        }
        finally {
            // Runs after both success and error replies, so the request is always marked handled.
            command.setHandled();
        }
    }
    protected VfsFileChannel performWrite(FlaggedDataMessage command, VfsFile vf) throws IOException, HandleException, PermissionException {
        ServiceContext sc = command.getContext();
        Account account = getAccount(sc);
        boolean exists = vf.exists();
        // With flag 32 set, an existing file fails the request. With flag 16 set, an existing file
        // is first checked for upload permission and then passed to flushFile.
        if (exists && command.hasFlagThirtyTwo()) {
            throw new IOException();
        }
        if (exists && command.hasFlagSixteen()) {
            checkPermissionAndPostDelete(sc, account, vf);
            flushFile(vf);
        }
        VfsFileChannel vfc;
        // Flag 1 is tested before flag 2. Read mode checks download permission. Write mode checks
        // upload permission and passes flag 4 to openForWrite. With neither flag, the request
        // fails with an IOException, which produces reply code 4.
        if (command.hasFlagOne()) {
            checkPermissionAndPost(sc, account, vf);
            vfc = VfsFileChannel.openForRead(sc, account, vf);
            new VfsDownloadStartedEvent(sc, account, vf).fire();
        } else if (command.hasFlagTwo()) {
            checkPermissionAndPostDelete(sc, account, vf);
            vfc = VfsFileChannel.openForWrite(sc, account, vf, command.hasFlagFour());
            new ListEvent(sc, account, vf).fire();
        } else {
            throw new IOException();
        }
        return vfc;
    }
    protected void flushFile(VfsFile vf) throws IOException {
        // Opens an output stream at offset 0 and closes it straight away. performWrite calls this
        // for flag 16 on an existing file.
        IOTools.close(vf.getOutputStream(0L));
    }
    protected void closeFile(VfsFile vf) throws IOException {
        IOTools.close(vf.getOutputStream(0L));
    }
    protected void checkPermissionAndPost(ServiceContext sc, Account account, VfsFile vf) throws PermissionException {
        try {
            // The download check uses the second counter, while the upload check below uses the
            // first. Any failure from the check or from the post comes back wrapped in a
            // PermissionException.
            SessionAttributes.getChannelInfo(sc).checkDownload(vf, SessionAttributes.getSecondCounter(sc));
            sc.post(new FileRequest(account, vf));
        } catch (Exception ex) {
            throw new PermissionException(ex);
        }
    }
    protected void checkPermissionAndPostDelete(ServiceContext sc, Account account, VfsFile vf) throws PermissionException {
        try {
            SessionAttributes.getChannelInfo(sc).checkUpload(vf, SessionAttributes.getFirstCounter(sc));
            sc.post(new DirectoryRequest(account, vf));
        } catch (Exception ex) {
            throw new PermissionException(ex);
        }
    }
    protected void sendData(ServiceContext connection, long correlationId, byte[] query) {
        new BinaryCommand(connection, correlationId, query).execute();
    }
    protected void sendError(ServiceContext connection, long correlationId, Throwable ex) {
        if (ex instanceof HandleException) {
            // Code 3 is sent only for a HandleException. Every other cause, including null, gets
            // code 4.
            new IndexedCommand(connection, correlationId, 3).execute();
        } else {
            new IndexedCommand(connection, correlationId, 4).execute();
        }
    }
}
