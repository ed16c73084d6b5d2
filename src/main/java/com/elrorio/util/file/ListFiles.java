package com.elrorio.util.file;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Lists the files of a directory that a filter accepts.
 */
public class ListFiles extends UnaryFunction<File, Collection<File>> {

    private final FileFilter filter;

    public ListFiles(FileFilter filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    @Override
    public Collection<File> evaluate(File directory) {
        File[] files = directory.listFiles(filter);
        return files != null ? new ArrayList<File>(Arrays.asList(files)) : new ArrayList<File>();
    }

}
