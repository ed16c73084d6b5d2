/*
 * Wraps a remote read stream so that the pooled transfer resource it came from goes back to the
 * pool when the stream is closed. The constructor opens the stream at the given position through
 * the resource's transfer view. Every read, skip, mark and reset call is passed straight to that
 * stream. The first close closes the inner stream and releases the resource; later calls to close
 * do nothing.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.InputStream;

final public class RemoteFile$ResourceInputStream extends InputStream {
    private final FileTransferResource resource;
    private final InputStream in;
    private final ResourcePool pool;
    /**
     * Set by the first close, so a second close neither closes the inner stream again nor releases
     * the same resource to the pool twice.
     */
    private boolean closed;

    public RemoteFile$ResourceInputStream(FileTransferResource resource,
        String path, long position, ResourcePool pool)
            throws FileTransferException
    {
        this.resource = resource;
        // If opening throws, the constructor fails and this class never releases the resource;
        // RemoteFile.getInputStream closes it instead.
        this.in = this.resource.asTransfer().openInputStream(path, position);
        this.pool = pool;
    }

    public int available() throws IOException {
        return in.available();
    }

    public int read() throws IOException {
        return in.read();
    }

    public void close() {
        if (closed)
            return;

        // The inner stream is closed before the resource is released, so the transfer has ended
        // before the pool can hand the resource to another user.
        IOTools.close(in);
        pool.release(resource); 
        closed = true;       
    }
    
    public void reset() throws IOException {
        in.reset();
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    public void mark(int readlimit) {
        in.mark(readlimit);
    }

    public long skip(long offset) throws IOException {
        return in.skip(offset);
    }

    public int read(byte[] buffer) throws IOException {
        return in.read(buffer);
    }

    public int read(byte[] buffer, int offset, int i) throws IOException {
        return in.read(buffer, offset, i);
    }
}
