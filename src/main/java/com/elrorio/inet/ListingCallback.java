package com.elrorio.inet;

import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports the end of a directory listing sent over the data connection to the client.
 */
public class ListingCallback extends RequestHandlerBase implements TransferListener {

    private final ServiceContext context;
    private final Account account;
    private final VfsFile directory;
    private final TaskHandle transferStatus;
    private final Logger logger;

    public ListingCallback(ServiceContext context, Account account, VfsFile directory, TaskHandle transferStatus) {
        super();
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(transferStatus);
        this.transferStatus = transferStatus;
        this.logger = Logger.getLogger(ListingCallback.class.getName());
    }

    public void dataTransferred(TransferCodec codec, long count, long total) {
    }

    public void transferCompleted(TransferCodec source, long bytes, Throwable error) {
        if (transferStatus.isCanceled()) {
            sendMessageById(context, 426);
        } else if (error != null) {
            logger.log(Level.WARNING, String.valueOf(directory.getPath()), error);
            sendMessageById(context, 451);
        } else {
            sendMessageById(context, transferStatus.isSuccessful() ? 226 : 250);
        }
    }
}
