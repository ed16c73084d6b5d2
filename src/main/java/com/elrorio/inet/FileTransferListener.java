package com.elrorio.inet;

import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.ftp3.SessionAttributes;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ReadTask;
import com.elrorio.inet.vfs.VfsDownloadAbortedEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Download listener: holds the transfer to the session's download limit and reports its completion to
 * the client (the counterpart of {@link FileTransferListener2} for uploads).
 */
public class FileTransferListener extends RequestHandlerBase implements TransferListener {

    private final ServiceContext context;
    private final TransferLimits progressTracker;
    private final Account account;
    private final VfsFile file;
    private final TaskHandle transferStatus;
    private final Logger logger;

    public FileTransferListener(ServiceContext context, Account account, VfsFile file, TaskHandle transferStatus) {
        super();
        Assert.notNull(context);
        this.context = context;
        this.progressTracker = SessionAttributes.getSession(this.context);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(transferStatus);
        this.transferStatus = transferStatus;
        this.logger = Logger.getLogger(FileTransferListener.class.getName());
    }

    public void dataTransferred(TransferCodec codec, long count, long total) throws TransferAbortException {
        try {
            progressTracker.checkDownloadBytes(total);
        } catch (Exception e) {
            throw new TransferAbortException();
        }
    }

    public void transferCompleted(TransferCodec source, long bytes, Throwable error) {
        SessionAttributes.incrementFailureCount(context);
        if (transferStatus.isCanceled()) {
            new VfsDownloadAbortedEvent(context, account, file, false).dispatch();
            sendMessageById(context, 426);
            return;
        }
        if (error != null) {
            logger.log(Level.WARNING, String.valueOf(file.getName()), error);
            sendMessageById(context, 451);
        } else {
            sendMessageById(context, transferStatus.isSuccessful() ? 226 : 250);
        }
        new ReadTask(context, account, file, bytes, error == null).dispatch();
    }
}
