/*
 * Builds archive entries from the file system. entriesForFile walks depth-first and turns each
 * node into an entry through entryForFile, nesting each child's path under its parent's path.
 */
package com.elrorio.util.tar;

import com.elrorio.util.CollectionTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;

public class EntryTools {

    public static Collection<Entry> entriesForFile(File file, String path) throws IOException {
        Collection<Entry> c = CollectionTools.newLinkedList();

        Entry parentEntry = entryForFile(file, path);

        c.add(parentEntry);

        if (!file.isDirectory()) return c;

        // Children are added after their parent, so a directory entry always comes before its
        // contents.
        for (File nextFile : file.listFiles()) {
            c.addAll(entriesForFile(nextFile, parentEntry.getPath()));
        }

        return c;
    }

    public static Entry entryForFile(File file, String parentPath) throws IOException {
        // Joins with exactly one slash: a parent of "a" or "a/" with file "b" gives "a/b", and an
        // empty parent gives just "b".
        String path = parentPath.length() == 0 ? file.getName() : parentPath.endsWith("/") ? parentPath + file.getName() : parentPath + "/" + file.getName();

        // Each file entry opens its own FileInputStream here, and callers release it through
        // FileEntry.closeInputStream.
        return file.isDirectory() ? new DirectoryEntry(path, 0777, 0, "", 0, "", file.lastModified()) : new FileEntry(path, 0666, 0, "", 0, "", file.lastModified(), file.length(), new FileInputStream(file));
    }

    private EntryTools() {
    }

}
