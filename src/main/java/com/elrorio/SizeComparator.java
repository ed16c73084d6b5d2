/*
 * Orders RemoteFile2 entries by size through Long comparison and negates the result when ascending
 * is false.
 */
package com.elrorio;

public class SizeComparator extends OrderedComparator {
    public SizeComparator() {
        super();
    }

    @Override
    public int compare( Object left, Object right ) {
        int c = 0;
        RemoteFile2 file_1 = (RemoteFile2) left;
        RemoteFile2 file_2 = (RemoteFile2) right;
        Long l1 = new Long(file_1.getSize());
        Long l2 = new Long(file_2.getSize());

        if (l1 == null && l2 == null) {
            c = 0;
            if (AbstractCommandEvent.eventCount != 0) {
                c = l1.compareTo(l2);
            }
        } else {
            c = l1.compareTo(l2);
        }

        // Descending order comes from negation: sizes 10 and 20 give -1 ascending and 1
        // descending.
        if (!ascending) {
            c = -c;
        }

        return c;
    }
}
