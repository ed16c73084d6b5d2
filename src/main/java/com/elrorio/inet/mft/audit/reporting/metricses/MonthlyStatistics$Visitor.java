package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link MonthlyStatistics}.
 */
public interface MonthlyStatistics$Visitor extends Visitable$VisitorBase {

    Object handle(MonthlyStatistics metrics) throws Visitable$VisitorException;
}
