/*
 * Visitor callback for date queries; implementations get the query in handle and return whatever
 * result they build.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface ModificationDateQuery$Visitor extends Visitable$VisitorBase {

    Object handle(ModificationDateQuery query) throws Visitable$VisitorException;

}
