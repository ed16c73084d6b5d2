package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link TopExternalDownloads}.
 */
public interface TopExternalDownloads$Visitor extends Visitable$VisitorBase {

    Object handle(TopExternalDownloads metrics) throws Visitable$VisitorException;
}
