package com.elrorio.util.gui.filechooser.swing;

import javax.swing.JComponent;

/**
 * The preview component of a {@link PreviewFileSelectionDialog}: shows the file the chooser points at.
 */
public interface PreviewFileSelectionDialog$Preview
{
    JComponent asJComponent();

    void setFile(String filename);
}
