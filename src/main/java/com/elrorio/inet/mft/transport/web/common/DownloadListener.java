package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.TransferLimits;
import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;

/**
 * Follows a download to a web client: holds the session's byte limit for downloads, counts the bytes sent
 * and the downloaded file, and keeps the error a transfer ended with.
 */
public class DownloadListener implements TransferListener {

    private final ConnectionContext session;
    private final TransferLimits limits;
    private final Account account;
    private final VfsFile file;

    private long totalBytes;
    private Throwable error;

    public DownloadListener(ConnectionContext session, Account account, VfsFile file) {
        Assert.notNull(session);
        this.session = session;
        limits = WebSessionParameters.getTransferLimits(session);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    public void dataTransferred(TransferCodec codec, long count, long total) throws TransferAbortException {
        totalBytes = total;
        if (limits != null) {
            try {
                limits.checkDownloadBytes(total);
            } catch (Exception e) {
                throw new TransferAbortException();
            }
        }
    }

    public void transferCompleted(TransferCodec codec, long total, Throwable error) {
        totalBytes = total;
        this.error = error;
        WebSessionParameters.fileDownloaded(session);
    }
}
