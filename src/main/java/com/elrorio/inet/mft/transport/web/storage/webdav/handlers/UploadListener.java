/*
 * Monitors one upload for a service context. Each progress callback records the running byte total
 * and enforces the session's transfer limits. The completion callback records the final total and
 * any error, which callers read through the getters.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.TransferLimits;
import com.elrorio.util.Assert;

class UploadListener implements TransferListener {

    private final ServiceContext session;
    private final TransferLimits limits;
    private long totalBytes;
    private Throwable error;

    public UploadListener(ServiceContext session) {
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

    public void dataTransferred(TransferCodec transfer, long bytes, long totalBytes) throws TransferAbortException {
        // Stored before the limit check, so getTotalBytes reports the amount reached even when the
        // transfer is aborted.
        this.totalBytes = totalBytes;
        try {
            limits.checkUploadBytes(totalBytes);
        } catch (Exception e) {
            throw new TransferAbortException();
        }
    }

    public void transferCompleted(TransferCodec transfer, long totalBytes, Throwable t) {
        // Runs whether or not t is null, so the session is notified of every finished upload,
        // including failed ones.
        WebSessionParameters.fileUploaded(session);
        this.totalBytes = totalBytes;
        this.error = t;
    }
}
