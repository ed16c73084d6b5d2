/*
 * Tracks one upload for the web transport by copying the running byte count into the shared
 * UploadProgressToken and checking it against the session's transfer limits. When the transfer
 * ends, it counts the upload in the session, marks the token complete and keeps the error so the
 * caller can check isSuccess afterwards.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.TransferLimits;
import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;

import java.io.IOException;

public class UploadListener implements TransferListener {
    private final ServiceContext session;
    private final TransferLimits limits;
    private final Account account;
    private final VfsFile file;

    private UploadProgressToken token;
    private Throwable error;

    public UploadListener(ServiceContext session, Account account, VfsFile file, UploadProgressToken token) throws IOException {
        Assert.notNull(session);
        this.session = session;
        // Limits are read once here, so later changes to the session's limits do not affect this
        // transfer.
        limits = WebSessionParameters.getTransferLimits(this.session);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(token);
        this.token = token;
    }

    /**
     * Returns the token's bytes read, which is tracked apart from the bytes copied that this
     * listener sets.
     */
    public long getTotalBytes() {
        return token.getBytesRead();
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Also true before transferCompleted has run, since error starts out null.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public void dataTransferred(TransferCodec codec, long streamPosition, long totalBytes) throws TransferAbortException {
        token.setBytesCopied(totalBytes);
        try {
            // Any limit failure is turned into a TransferAbortException without its cause, because
            // that is the only checked exception this method declares.
            limits.checkUploadBytes(totalBytes);
        } catch (Exception e) {
            throw new TransferAbortException();
        }
    }

    public void transferCompleted(TransferCodec codec, long totalBytes, Throwable error) {
        // Runs for failed transfers too, so they also count toward the session's uploaded files.
        WebSessionParameters.fileUploaded(session);
        token.setBytesCopied(totalBytes);
        token.setComplete();
        this.error = error;
        if (error != null) {
            new AccountEvent(session, account, file).fire();
        }
    }
}
