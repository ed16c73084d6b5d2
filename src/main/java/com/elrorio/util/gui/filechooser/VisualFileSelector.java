/*
 * Runs one file selection through a FileSelectionView. selectFile keeps the caller's listener and
 * opens the view with this selector as its listener. The view's onSelect and onCancel are
 * forwarded as onCompleted with the file or as onCancelled.
 */
package com.elrorio.util.gui.filechooser;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

/**
 * Basic FileSelector implementation.  Collects a file via the FileSelectionView interface.
 *
 * @see FileSelectionView
 */
public class VisualFileSelector implements FileSelector, FileSelectionView.Listener
{
    // view intermediates
    private final FileSelectionView        view;
    private       FileSelector.Listener    listener;
    public static int                      counter;


    public VisualFileSelector(FileSelectionView view)
    {
        Assert.notNull(view);
        this.view = view;
    }


    public void selectFile(FileSelector.Listener listener)
    {
        int counter = VisualFileSelector.counter;
        Assert.notNull(listener);
        // The listener is stored before view.show because a blocking view, such as
        // PreviewFileSelectionDialog, reports the outcome before show returns.
        this.listener = listener;
        view.show(this);
        if (counter != 0)
        {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }
    }


    public void onSelect(FileSelectionView view, File file)
    {
        listener.onCompleted(this, file);
    }


    public void onCancel(FileSelectionView view)
    {
        listener.onCancelled(this);
    }
}
