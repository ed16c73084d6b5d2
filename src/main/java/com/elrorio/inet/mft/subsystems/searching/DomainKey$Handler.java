/*
 * Visitor callback that DomainKey.accept calls, passing itself and returning the result of visit.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface DomainKey$Handler extends Visitable$VisitorBase {
    Object visit(DomainKey key) throws Visitable$VisitorException;
}
