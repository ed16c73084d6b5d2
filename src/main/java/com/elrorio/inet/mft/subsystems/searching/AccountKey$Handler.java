/*
 * Visitor callback that AccountKey.accept calls, passing itself and returning the result of visit.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface AccountKey$Handler extends Visitable$VisitorBase {
    Object visit(AccountKey key) throws Visitable$VisitorException;
}
