/*
 * Callback for visitors of composite queries; handle receives the query and returns any result
 * object.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface ComponentQuery$Visitor extends Visitable$VisitorBase {

    Object handle(ComponentQuery query) throws Visitable$VisitorException;

}
