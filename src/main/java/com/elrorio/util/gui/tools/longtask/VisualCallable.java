package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.CancellationException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

/**
 * Calls a job on its own thread while a modal {@link View} is shown.
 */
public final class VisualCallable {
    private VisualCallable() {
    }

    /**
     * @return the result of the job
     * @throws ExecutionException when the job failed; its failure is the cause
     * @throws CancellationException when the user closed the view before the job ended
     */
    public static <T> T call(final Callable<T> job, final View view)
            throws ExecutionException, CancellationException {
        final Object[] result = new Object[1];
        final Throwable[] failure = new Throwable[1];
        Runnable work = new Runnable() {
            public void run() {
                try {
                    result[0] = job.call();
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        };
        if (!SwingUtilities.isEventDispatchThread()) {
            work.run();
        } else {
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        work.run();
                    } finally {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                view.close();
                            }
                        });
                    }
                }
            }, job.getClass().getName());
            thread.start();
            view.open();
            if (view.isCancelled()) {
                throw new CancellationException();
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException();
            }
        }
        if (failure[0] != null) {
            throw new ExecutionException(failure[0]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * The view shown while the job runs.
     */
    public interface View {
        /**
         * Shows the view; returns when the view is closed, by {@link #close()} or by the user.
         */
        void open();

        void close();

        /**
         * Whether the user closed the view before the job ended.
         */
        boolean isCancelled();
    }
}
