/*
 * Common read-only metadata of archive entries, each of which also accepts a visitor whose type V
 * is chosen by the implementing entry.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable$VisitorBase;

public interface Entry<V extends Visitable$VisitorBase> extends Visitable<V> {

    String getPath();
    int getMode();
    int getUserId();
    String getUserName();
    int getGroupId();
    String getGroupName();
    long getModificationTime();

}
