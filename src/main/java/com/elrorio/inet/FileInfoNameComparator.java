package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.Comparator;

public class FileInfoNameComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        FileInfo left = (FileInfo) o1;
        FileInfo right = (FileInfo) o2;
        if (left.getType() == 'd' && right.getType() != 'd') {
            return -1;
        } else if (left.getType() != 'd' && right.getType() == 'd') {
            return 1;
        } else {
            return left.getName().compareToIgnoreCase(right.getName());
        }
    }
}
