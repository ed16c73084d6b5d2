/*
 * Orders RemoteFile2 objects by name without regard to case, with a null name before any non-null
 * one and the result negated when ascending is off.
 */
package com.elrorio;

public class NameComparator extends OrderedComparator {

    @Override
    public int compare(Object obj1, Object obj2) {

        RemoteFile2 f1 = (RemoteFile2) obj1;
        RemoteFile2 f2 = (RemoteFile2) obj2;
        int returnCode = 0;
        String name1 = f1.getName();
        String name2 = f2.getName();
        if ((name1 == null) && (name2 == null)) {
            if(AbstractCommandEvent.eventCount != 0)
                returnCode = name1.compareToIgnoreCase(name2);
            else
               returnCode = 0;
        } else {
            // Example: "apple" against "Banana" gives a negative value, so apple comes first in
            // ascending order.
            returnCode = name1 == null ? -1 : name2 == null ? 1 : name1.compareToIgnoreCase(name2);
        }
        if (ascending == false) {
            returnCode = -returnCode;
        }
        return returnCode;
    }

}
