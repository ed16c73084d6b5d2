package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import javax.swing.SwingUtilities;

/**
 * Runs tasks one after the other off the event dispatch thread while a modal dialog shows which task runs.
 * {@link #start()} returns when all are done, or throws when one failed (the tasks after it do not run).
 */
public class TaskPerformer implements AbstractTask.Listener {
    private final String title;
    private final boolean indeterminate;
    private final AbstractTask[] tasks;
    private volatile Throwable failure;
    private volatile LongTask$Dialog dialog;

    public TaskPerformer(String title, boolean indeterminate, AbstractTask[] tasks) {
        this.title = title;
        this.indeterminate = indeterminate;
        Assert.notNull(tasks);
        this.tasks = tasks;
    }

    public void start() throws ExecutionException {
        failure = null;
        if (!SwingUtilities.isEventDispatchThread()) {
            runTasks();
        } else {
            dialog = new LongTask$Dialog(title, indeterminate);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        runTasks();
                    } finally {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                dialog.dispose();
                            }
                        });
                    }
                }
            }, title);
            thread.start();
            dialog.setVisible(true);
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            dialog = null;
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
    }

    public void taskStarted(final AbstractTask task) {
        final LongTask$Dialog dialog = this.dialog;
        if (dialog == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setTaskName(task.getName());
            }
        });
    }

    public void taskError(AbstractTask task, Throwable t) {
        failure = t;
    }

    public void taskDone(AbstractTask task) {
    }

    private void runTasks() {
        for (int i = 0; i < tasks.length && failure == null; ++i) {
            AbstractTask task = tasks[i];
            task.setListener(this);
            try {
                task.run();
            } finally {
                task.setListener(null);
            }
            setProgress((i + 1) * 100 / tasks.length);
        }
    }

    private void setProgress(final int progress) {
        final LongTask$Dialog dialog = this.dialog;
        if (dialog == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setTaskProgress(progress);
            }
        });
    }

    /**
     * Thrown by {@link TaskPerformer#start()} when one of its tasks failed; the failure is the cause.
     */
    public static class ExecutionException extends Exception {
        public ExecutionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
