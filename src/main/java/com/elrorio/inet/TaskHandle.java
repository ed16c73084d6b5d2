package com.elrorio.inet;

import com.elrorio.inet.command.TransferAbortException;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.command.TransferListener;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The data connection of one FTP transfer: runs the transfer codec between a local stream and the
 * data connection on its own thread, so that the control connection can go on (ABOR, STAT).
 * The data connection is closed when the transfer ends, before the listener is told.
 */
public class TaskHandle {

    private final ConnectionContext context;
    private final Connection connection;
    private final TransferCodec codec;

    private boolean started;
    private volatile boolean canceled;
    private boolean done;
    private boolean successful;

    public TaskHandle(ConnectionContext context, Connection connection, TransferCodec codec) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(codec);
        this.codec = codec;
    }

    /**
     * Sends the stream's data to the client.
     */
    public void transfer(final InputStream in, final TransferListener listener) {
        launch(new Runnable() {
            public void run() {
                try {
                    codec.encode(in, connection.getOutputStream(), new Outcome(listener));
                } catch (Throwable e) {
                    new Outcome(listener).transferCompleted(codec, 0, e);
                }
            }
        });
    }

    /**
     * Receives the client's data into the stream.
     */
    public void transfer(final OutputStream out, final TransferListener listener) {
        launch(new Runnable() {
            public void run() {
                try {
                    codec.decode(connection.getInputStream(), out, new Outcome(listener));
                } catch (Throwable e) {
                    new Outcome(listener).transferCompleted(codec, 0, e);
                }
            }
        });
    }

    /**
     * Sends a listing to the client.
     */
    public void start(InputStream in, TransferListener listener) {
        transfer(in, listener);
    }

    public void cancel() {
        canceled = true;
        connection.close();
        synchronized (this) {
            if (!started) {
                done = true;
                notifyAll();
            }
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized boolean isSuccessful() {
        return successful;
    }

    public synchronized void waitUntilDone() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized void launch(Runnable work) {
        started = true;
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Passes progress on (aborting once the task is canceled) and records the outcome.
     */
    private final class Outcome implements TransferListener {
        private final TransferListener listener;
        private boolean completed;

        Outcome(TransferListener listener) {
            this.listener = listener;
        }

        public void dataTransferred(TransferCodec source, long count, long total) throws TransferAbortException {
            if (canceled) {
                throw new TransferAbortException();
            }
            listener.dataTransferred(source, count, total);
        }

        public void transferCompleted(TransferCodec source, long total, Throwable error) {
            if (completed) {
                return;
            }
            completed = true;
            synchronized (TaskHandle.this) {
                successful = (error == null) && !canceled;
            }
            connection.close();
            try {
                listener.transferCompleted(source, total, error);
            } finally {
                synchronized (TaskHandle.this) {
                    done = true;
                    TaskHandle.this.notifyAll();
                }
            }
        }
    }
}
