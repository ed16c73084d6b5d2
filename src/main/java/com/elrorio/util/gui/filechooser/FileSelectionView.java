package com.elrorio.util.gui.filechooser;

/**
 * Shows a file selection to the user.
 *
 * @see FileSelector
 */
public interface FileSelectionView
{
    void show(FileSelectionView$Listener listener);

    void hide();
}
