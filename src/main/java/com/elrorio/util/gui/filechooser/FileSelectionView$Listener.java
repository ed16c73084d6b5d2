package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Receives the user's choice in a {@link FileSelectionView}.
 */
public interface FileSelectionView$Listener
{
    void onSelect(FileSelectionView view, File file);

    void onCancel(FileSelectionView view);
}
