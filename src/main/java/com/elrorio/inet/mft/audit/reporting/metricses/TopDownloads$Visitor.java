package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link TopDownloads}.
 */
public interface TopDownloads$Visitor extends Visitable$VisitorBase {

    Object handle(TopDownloads metrics) throws Visitable$VisitorException;
}
