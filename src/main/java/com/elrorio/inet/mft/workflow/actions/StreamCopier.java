package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a stream of a running process to an output stream until the process closes it.
 */
class StreamCopier extends Thread {

    private final InputStream in;
    private final OutputStream out;

    StreamCopier(InputStream in, OutputStream out) {
        Assert.notNull(in);
        this.in = in;
        Assert.notNull(out);
        this.out = out;
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }
}
