/*
 * Wraps a remote write stream so that the pooled transfer resource it came from goes back to the
 * pool on close. The stream is opened at the given position with a third argument of false, and
 * flush and write calls go straight to it. Close acts only once: it closes the inner stream and
 * then releases the resource.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.OutputStream;

final public class RemoteFile$ResourceOutputStream extends OutputStream {
    private final FileTransferResource resource;
    private final OutputStream out;
    private final ResourcePool pool;
    /**
     * Guards close, so the resource is released to the pool at most once per stream.
     */
    private boolean closed;

    public RemoteFile$ResourceOutputStream(FileTransferResource resource,
        String path, long position, ResourcePool pool)
            throws FileTransferException
    {
        this.resource = resource;
        // A failure here leaves the resource with the caller; RemoteFile.getOutputStream closes it
        // rather than releasing it.
        this.out = this.resource.asTransfer().openOutputStream(path,
            position, false);
        this.pool = pool;
    }
    
    public void close() {
        if (closed)
            return;
        // The stream is closed first, so the transfer has finished before the resource can be
        // reused.
        IOTools.close(out);
        pool.release(resource);
        closed = true;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] buffer) throws IOException {
        out.write(buffer);
    }

    public void write(byte[] buffer, int i, int i1) throws IOException {
        out.write(buffer, i, i1);
    }
}
