/*
 * Filters directory entries by name: accept ignores the directory and passes a name only when it
 * starts with the stored prefix and also ends with the stored suffix, both fixed and checked
 * non-null at construction.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names with the given prefix and suffix.
 */
public class WebApplicationConfiguration$SimpleFilenameFilter implements FilenameFilter {

    //------------------------------------------------------------------------
    // Fields

    private final String prefix;

    private final String suffix;

    //------------------------------------------------------------------------
    // Constructors

    public WebApplicationConfiguration$SimpleFilenameFilter(String prefix, String suffix) {
        Assert.notNull(prefix);
        this.prefix = prefix;

        Assert.notNull(suffix);
        this.suffix = suffix;
    }

    //------------------------------------------------------------------------
    // Methods

    public boolean accept(File dir, String name) {
        // The prefix and suffix may overlap, so a name shorter than both together can still pass:
        // prefix "ab" and suffix "bc" accept "abc".
        return name.startsWith(prefix) && name.endsWith(suffix);
    }

}
