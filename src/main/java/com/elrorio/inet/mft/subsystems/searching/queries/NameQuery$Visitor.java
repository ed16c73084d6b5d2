/*
 * Visitor callback for name queries; handle gets the query and may return any result or throw.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface NameQuery$Visitor extends Visitable$VisitorBase {

    Object handle(NameQuery query) throws Visitable$VisitorException;

}
