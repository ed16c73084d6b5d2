/*
 * Hands out a fixed array of file entries in slices of at most BATCH_SIZE, advancing position past
 * each slice it returns. When the watcher is unregistered, it fires a DirectoryListedEvent for the
 * target directory, with true as its last argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryListedEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;

public class BatchedFileTransfer extends ConnectionWatcher {

    private static final int BATCH_SIZE = 10;
    
    private final Account account;
    private final VfsFile target;
    private final FileInfo[] files;
    private int position;
    
    public BatchedFileTransfer(ServiceContext connection, Account account, FileInfo[] files, VfsFile target) throws IOException {
        super(connection);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(files);
        this.files = files;
        position = 0;
    }
    /**
     * Returns null once position has reached the end. For example, 23 files give batches of 10, 10
     * and 3, then null.
     */
    public FileInfo[] nextBatch() {
        int length = files.length - position;
        if (length == 0) {
            return null;
        }
        FileInfo[] result = new FileInfo[length < BatchedFileTransfer.BATCH_SIZE ? length : BatchedFileTransfer.BATCH_SIZE];
        // The slice is a new array, so the caller can keep it while later batches are taken.
        System.arraycopy(files, position, result, 0, result.length);
        position += result.length;
        return result;
    }  
    @Override
    public void unregister() {
        super.unregister();
        // The event fires only after the superclass has finished unregistering.
        new DirectoryListedEvent(connection, account, target, true).fire();
    }
}
