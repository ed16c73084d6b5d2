/*
 * Visitor callback that GroupKey.accept calls, passing itself and returning the result of visit.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface GroupKey$Handler extends Visitable$VisitorBase {
    Object visit(GroupKey key) throws Visitable$VisitorException;
}
