package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;

/**
 * Work that runs on its own thread while a {@link BackgroundTaskView} shows its progress. When it ends, one of
 * {@link #taskCompleted()}, {@link #taskCancelled()} or {@link #taskError(Exception)} is called on the event
 * dispatch thread.
 */
public abstract class BackgroundTask {
    protected final BackgroundTaskView view;
    private volatile boolean cancelled;

    protected BackgroundTask(BackgroundTaskView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void cancel() {
        cancelled = true;
    }

    protected void start() {
        cancelled = false;
        view.open(this);
        new Thread(new Runnable() {
            public void run() {
                Exception error = null;
                try {
                    BackgroundTask.this.run();
                } catch (Exception e) {
                    error = e;
                }
                final Exception failure = error;
                EDT.invokeLater(new Runnable() {
                    public void run() {
                        view.close();
                        if (cancelled) {
                            taskCancelled();
                        } else if (failure != null) {
                            taskError(failure);
                        } else {
                            taskCompleted();
                        }
                    }
                });
            }
        }, getClass().getName()).start();
    }

    protected abstract void run() throws Exception;

    protected abstract void taskCompleted();

    protected abstract void taskCancelled();

    protected abstract void taskError(Exception e);
}
