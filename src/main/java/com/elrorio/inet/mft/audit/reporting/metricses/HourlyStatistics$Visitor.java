package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link HourlyStatistics}.
 */
public interface HourlyStatistics$Visitor extends Visitable$VisitorBase {

    Object handle(HourlyStatistics metrics) throws Visitable$VisitorException;
}
