package com.elrorio.util.gui.tools.longtask;

/**
 * A view that shows a job and its progress.
 */
public interface LongTaskView extends VisualCallable.View, ProgressListener {
}
