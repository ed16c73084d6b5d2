package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Visitor of {@link TopAttachmentsSent}.
 */
public interface TopAttachmentsSent$Visitor extends Visitable$VisitorBase {

    Object handle(TopAttachmentsSent metrics) throws Visitable$VisitorException;
}
