/*
 * Visitor callback for size queries; handle receives the query and returns any result object.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface SizeQuery$Visitor extends Visitable$VisitorBase {

    Object handle(SizeQuery query) throws Visitable$VisitorException;

}
