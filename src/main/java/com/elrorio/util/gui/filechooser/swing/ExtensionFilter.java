package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.gui.tools.SimpleFileFilter;

/**
 * A chooser filter: directories and the files with one of the extensions.
 */
public class ExtensionFilter extends SimpleFileFilter
{
    public ExtensionFilter(String description, String[] extensions)
    {
        super(description, extensions);
    }
}
