package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Subclass of {@link FileInfoFilter} used to decorate another <code>FileInfoFilter</code> by sorting
 * <code>FileInfo</code>s before passing them to the next in the chain.
 */
public class SortingFileList extends FileInfoFilter {

    /**
     * <code>Comparator</code> used for sorting.
     */
    private final Comparator comparator;

    /**
     * Initializes a new instance of this class with the specified <code>Comparator</code>
     * and <code>FileInfoFilter</code>.
     * @param fileInfoComparator <code>Comparator</code> used to sort entries
     * @param next next <code>FileInfoFilter</code> in the chain
     * @throws IllegalArgumentException if <code>fileInfoComparator</code> is <code>null</code>
     */
    public SortingFileList(Comparator fileInfoComparator, FileInfoFilter next) {
        super(next);
        Assert.notNull(fileInfoComparator);
        comparator = fileInfoComparator;
    }

    /**
     * Initializes a new instance of this class with a {@link FileInfoNameComparator} and the specified
     * <code>FileInfoFilter</code>.
     * @param next next <code>FileInfoFilter</code> in the chain
     */
    public SortingFileList(FileInfoFilter next) {
        this(new FileInfoNameComparator(), next);
    }

    /**
     * Initializes a new instance of this class with the specified <code>Comparator</code> and
     * no <code>FileInfoFilter</code>.
     * @param fileInfoComparator <code>Comparator</code> used to sort entries
     * @see #SortingFileList(Comparator, FileInfoFilter)
     */
    public SortingFileList(Comparator fileInfoComparator) {
        this(fileInfoComparator, null);
    }

    /**
     * Initializes a new instance of this class with a {@link FileInfoNameComparator} and no filter.
     */
    public SortingFileList() {
        this(new FileInfoNameComparator());
    }

    @Override
    protected FileInfo[] filter(FileInfo[] infos) {
        Arrays.sort(infos, comparator);
        return infos;
    }

}
