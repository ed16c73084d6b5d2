/*
 * Keeps two listings of a directory, the previous scan and the current one, together with a quota
 * whose total is recomputed from file sizes on every scan. takeSnapshot shifts the current listing
 * to previous and rescans. The added, deleted and changed path lists come from comparing the two
 * listings with Algorithms.difference. Regular files younger than the latency period are left out
 * of the listing, but their sizes still count toward the quota. The constructor scans once, so the
 * first later takeSnapshot compares against the directory as it was at construction.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

final class DirectorySnapshot {
    private final File directory;
    private final DirectoryQuota quota;
    private final boolean recursive;
    private final Long latencyPeriod;
    private Collection<FocusTracker> previousEntries;
    private Collection<FocusTracker> currentEntries;

    public DirectorySnapshot(File directory, DirectoryQuota quota, boolean recursive, Long latencyPeriod) {
        Assert.notNull(directory);
        this.directory = directory;
        // Substituting UnlimitedQuota for null means the quota calls below never need null checks.
        this.quota = (quota != null) ? quota : new UnlimitedQuota(null);
        this.recursive = recursive;
        this.latencyPeriod = latencyPeriod;
        this.previousEntries = CollectionTools.newLinkedList();
        this.currentEntries = CollectionTools.newLinkedList();
        takeSnapshot();
    }

    public synchronized void addBytes(long bytes) {
        quota.updateCurrentValue(bytes);
    }

    public synchronized boolean isQuotaExceeded() {
        return quota.isExceeded();
    }

    public synchronized DirectorySnapshot takeSnapshot() {
        // Resetting to 0 before the scan makes the total reflect only what is on disk now,
        // discarding bytes that addBytes added since the last scan.
        quota.setCurrentValue(0L);
        previousEntries = currentEntries;
        // A fresh list is created so that the previous and current listings never share one
        // collection.
        currentEntries = CollectionTools.newLinkedList();
        scanDirectory(directory);
        return this;
    }

    public synchronized String[] addedPaths() {
        return toPaths(Algorithms.difference(currentEntries, previousEntries, new EntryMatcher()));
    }

    public synchronized String[] deletedPaths() {
        return toPaths(Algorithms.difference(previousEntries, currentEntries, new EntryMatcher()));
    }

    public synchronized String[] changedPaths() {
        // Takes the same operands as deletedPaths but compares them with Equal rather than
        // EntryMatcher.
        return toPaths(Algorithms.difference(previousEntries, currentEntries, new Equal()));
    }

    /**
     * path should be absolute, because its parent is compared with the root's absolute path
     * without being converted.
     */
    public boolean isUnderDirectory(String path) {
        File file = new File(path);

        String parentFolder = file.getParent();
        String rootFolder = directory.getAbsolutePath();

        // Example with root /data: recursively, /data/a/f has parent /data/a, which starts with
        // /data/ and matches, while /database/f does not, thanks to the separator.
        // Non-recursively, only direct children of /data match.
        return recursive && (parentFolder.length() > rootFolder.length())
                ? parentFolder.startsWith(rootFolder + File.separatorChar)
                : parentFolder.equals(rootFolder);
    }

    private void scanDirectory(File dir) {
        boolean flag = AbstractDirectoryMonitorEvent.singleStep;
        // listFiles returns null for a non-directory or on an I/O error; returning here is what
        // ends the recursion at plain files.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // One filter per directory call, so its cutoff is taken when that directory's listing
        // begins.
        FileFilter fileFilter = new AgeFileFilter(latencyPeriod, null);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Every entry's size counts, including files left out for age; directories add 0.
            quota.updateCurrentValue(file.isFile() ? file.length() : 0L);
            // Directories are always recorded, whatever their age.
            if (fileFilter.accept(file) || file.isDirectory()) {
                currentEntries.add(new FocusTracker(file));
            }
            if (dir.isDirectory() && recursive) {
                scanDirectory(file);
            }
            if (flag) break;
        }
    }

    /**
     * Fills an array sized to the collection, in the collection's iteration order.
     */
    private String[] toPaths(Collection<FocusTracker> files) {
        boolean flag = AbstractDirectoryMonitorEvent.singleStep;
        String[] paths = new String[files.size()];
        int i = 0;
        for (FocusTracker file : files) {
            paths[i++] = file.getPath();
            if (flag) break;
        }
        return paths;
    }
}
