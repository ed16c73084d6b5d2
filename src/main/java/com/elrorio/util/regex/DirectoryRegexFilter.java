package com.elrorio.util.regex;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories.
 */
public class DirectoryRegexFilter implements FileFilter {

    public boolean accept(File file) {
        return file.isDirectory();
    }

}
