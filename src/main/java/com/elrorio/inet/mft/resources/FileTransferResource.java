package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferException;
import com.elrorio.RemoteFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A connection to a remote resource, kept in the domain's resource pool.
 */
public class FileTransferResource implements Resource {

    private final ResourceDescriptor descriptor;
    private final RemoteFileSystem transfer;

    public FileTransferResource(ResourceDescriptor descriptor, RemoteFileSystem transfer) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(transfer);
        this.transfer = transfer;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public RemoteFileSystem asTransfer() {
        return transfer;
    }

    public void close() {
        try {
            transfer.disconnect();
        } catch (FileTransferException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, descriptor.getName(), e);
        }
    }

    public String toString() {
        return descriptor.getName();
    }
}
