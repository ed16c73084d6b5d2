package com.elrorio.util.gui.background;

/**
 * Shows the progress of a {@link BackgroundTask}; its methods may be called from any thread.
 */
public interface BackgroundTaskView {
    void setIndeterminate(boolean indeterminate);

    void setMessage(String message);

    /**
     * Shows the view for the task; the user may cancel the task from it.
     */
    void open(BackgroundTask task);

    void close();
}
