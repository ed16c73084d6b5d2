package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link TopAttachmentsReceived}.
 */
public interface TopAttachmentsReceived$Visitor extends Visitable$VisitorBase {

    Object handle(TopAttachmentsReceived metrics) throws Visitable$VisitorException;
}
