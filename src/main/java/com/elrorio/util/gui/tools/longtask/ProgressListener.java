package com.elrorio.util.gui.tools.longtask;

/**
 * Receives the progress of a job in percent; may be called from any thread.
 */
public interface ProgressListener {
    void setProgress(int percent);
}
