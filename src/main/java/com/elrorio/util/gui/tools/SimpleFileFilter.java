package com.elrorio.util.gui.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files whose names end with one of the extensions (case ignored).
 */
public class SimpleFileFilter extends FileFilter {
    private final String description;
    private final String[] extensions;

    public SimpleFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; ++i) {
            if (name.endsWith(extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
