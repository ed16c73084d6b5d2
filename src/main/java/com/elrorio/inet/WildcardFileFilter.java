/*
 * Filter stage that keeps only the files whose name matches a wildcard, optionally chained to a
 * next FileInfoFilter that is handed to the superclass.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter of file paths/names based on wildcard specification.
 */
public class WildcardFileFilter extends FileInfoFilter {

    private final Wildcard pattern;

    public WildcardFileFilter(final Wildcard pattern, FileInfoFilter nextHandler) {
        super(nextHandler);

        Assert.notNull(pattern);

        this.pattern = pattern;
    }

    public WildcardFileFilter(Wildcard pattern) {
        // A null next handler leaves this filter without a successor.
        this(pattern, null);
    }

    @Override
    protected FileInfo[] filter(FileInfo[] files) {
        List filteredFiles = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            FileInfo file = files[i];
            if (pattern.matches(file.getName())) {
                filteredFiles.add(file);
            }
        }
        // Input order is kept, and when nothing matches the result is an empty array.
        return (FileInfo[]) filteredFiles.toArray(new FileInfo[filteredFiles.size()]);
    }

}
