package com.elrorio.util.gui.tools.longtask;

/**
 * The view that {@link VisualCallable} shows while its job runs.
 */
public interface VisualCallable$View {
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
