package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Lets the user select a file and reports the outcome to a listener.
 */
public interface FileSelector
{
    void selectFile(Listener listener);

    /**
     * Told the outcome of {@link FileSelector#selectFile(Listener)}.
     */
    interface Listener
    {
        void onCompleted(FileSelector selector, File file);

        void onCancelled(FileSelector selector);
    }
}
