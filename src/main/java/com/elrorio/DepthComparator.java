/*
 * Sorts RemoteFileInfo entries deepest first for PathUtils.sortByDepth; entries with equal getPath
 * values put the longer full path first.
 */
package com.elrorio;

import java.util.Comparator;

class DepthComparator implements Comparator {

    public int compare(Object obj1, Object obj2) {

        RemoteFileInfo f1 = (RemoteFileInfo) obj1;
        RemoteFileInfo f2 = (RemoteFileInfo) obj2;

        // Example: "/a/b/c.txt" splits into four pieces, while a directory "/a/b" counts three
        // plus one.
        int name1 = f1.getFullPath().split("/").length;
        if (f1.isDirectory()) {
            name1++;
        }
        int name2 = f2.getFullPath().split("/").length;
        if (f2.isDirectory()) {
            name2++;
        }
        if (f1.getPath().equals(f2.getPath())) {
            return f2.getFullPath().length() - f1.getFullPath().length();
        }
        return name2 - name1;
    }

}
