package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link TopErrors}.
 */
public interface TopErrors$Visitor extends Visitable$VisitorBase {

    Object handle(TopErrors metrics) throws Visitable$VisitorException;
}
