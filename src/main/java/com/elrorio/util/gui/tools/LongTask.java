package com.elrorio.util.gui.tools;

import javax.swing.SwingUtilities;

/**
 * A job that runs off the event dispatch thread while a modal progress dialog ({@link LongTask$Dialog}) keeps
 * the user waiting. {@link #start()} returns when the job has ended; a failure is left in {@link #error}.
 */
public abstract class LongTask {
    private final String title;
    private final boolean visible;
    private volatile Thread worker;
    protected volatile Throwable error;

    protected LongTask(String title, boolean visible) {
        this.title = title;
        this.visible = visible;
    }

    public void start() {
        error = null;
        if (!visible || !SwingUtilities.isEventDispatchThread()) {
            worker = Thread.currentThread();
            perform();
            worker = null;
            return;
        }
        final LongTask$Dialog dialog = new LongTask$Dialog(title, true);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    perform();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dialog.dispose();
                        }
                    });
                }
            }
        }, title);
        worker = thread;
        thread.start();
        dialog.setVisible(true);
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        worker = null;
    }

    public void cancel() {
        Thread thread = worker;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }

    public void assertSuccess() throws Throwable {
        if (error != null) {
            throw error;
        }
    }

    /**
     * The job; runs on its own thread when the dialog is shown.
     */
    protected abstract void performTask() throws Exception;

    protected void onDone() {
    }

    private void perform() {
        try {
            performTask();
        } catch (Throwable e) {
            error = e;
        } finally {
            onDone();
        }
    }
}
