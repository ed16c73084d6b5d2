package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link LastUserLogon}.
 */
public interface LastUserLogon$Visitor extends Visitable$VisitorBase {

    Object handle(LastUserLogon metrics) throws Visitable$VisitorException;
}
