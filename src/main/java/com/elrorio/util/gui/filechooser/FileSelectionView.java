package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Shows a file selection to the user.
 *
 * @see FileSelector
 */
public interface FileSelectionView
{
    void show(FileSelectionView.Listener listener);

    void hide();

    /**
     * Receives the user's choice in a {@link FileSelectionView}.
     */
    interface Listener
    {
        void onSelect(FileSelectionView view, File file);

        void onCancel(FileSelectionView view);
    }
}
