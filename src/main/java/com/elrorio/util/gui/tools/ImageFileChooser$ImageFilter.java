package com.elrorio.util.gui.tools;

/**
 * The file filter of an {@link ImageFileChooser}: directories and image files with the given extensions.
 */
public class ImageFileChooser$ImageFilter extends SimpleFileFilter {
    public ImageFileChooser$ImageFilter(String[] extensions, String description) {
        super(description, extensions);
    }
}
