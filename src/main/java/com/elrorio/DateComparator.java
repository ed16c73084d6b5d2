/*
 * Orders RemoteFile2 objects by modification date, placing a null date before any set date and
 * reversing the result when the inherited ascending flag is off.
 */
package com.elrorio;

import java.util.Date;

public class DateComparator extends OrderedComparator {

    @Override
    public int compare(Object obj1, Object obj2) {

        int returnCode = 0;
        RemoteFile2 f1 = (RemoteFile2) obj1;
        RemoteFile2 f2 = (RemoteFile2) obj2;
        Date t1 = f1.getModified();
        Date t2 = f2.getModified();
        if ((t1 == null) && (t2 == null)) {
            if(AbstractCommandEvent.eventCount != 0)
                returnCode = t1.compareTo(t2);
            else
               returnCode = 0;
        } else {
            // Example: a null date against a set date gives -1, so the undated file comes first;
            // with ascending false the sign flips to 1.
            returnCode = t1 == null ? -1 : t2 == null ? 1 : t1.compareTo(t2);
        }
        if (ascending == false) {
            returnCode = -returnCode;
        }
        return returnCode;
    }

}
