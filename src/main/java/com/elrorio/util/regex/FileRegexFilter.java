package com.elrorio.util.regex;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the regular files whose names match a regular expression.
 */
public class FileRegexFilter implements FileFilter {

    private final Regex regex;

    /**
     * Accepts every regular file.
     */
    public FileRegexFilter() {
        this(new PositiveRegex());
    }

    public FileRegexFilter(Regex regex) {
        Assert.notNull(regex);
        this.regex = regex;
    }

    public boolean accept(File file) {
        return file.isFile() && regex.matches(file.getName());
    }

}
