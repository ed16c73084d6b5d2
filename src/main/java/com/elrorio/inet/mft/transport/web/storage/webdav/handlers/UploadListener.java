package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.transfer.TransferException;
import com.elrorio.inet.transfer.TransferListener;
import com.elrorio.inet.transfer.Transfer;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.Session;
import com.elrorio.inet.TransferLimits;
import com.elrorio.util.Assert;

class UploadListener implements TransferListener {

    private final Session session;
    private final TransferLimits limits;
    private long totalBytes;
    private Throwable error;

    public UploadListener(Session session) {
        Assert.notNull(session);
        this.session = session;
        this.limits = WebSessionParameters.getTransferLimits(this.session);
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    public void dataTransferred(Transfer transfer, long bytes, long totalBytes) throws TransferException {
        this.totalBytes = totalBytes;
        try {
            limits.checkUploadBytes(totalBytes);
        } catch (Exception e) {
            throw new TransferException();
        }
    }

    public void transferCompleted(Transfer transfer, long totalBytes, Throwable t) {
        WebSessionParameters.fileUploaded(session);
        this.totalBytes = totalBytes;
        this.error = t;
    }
}
