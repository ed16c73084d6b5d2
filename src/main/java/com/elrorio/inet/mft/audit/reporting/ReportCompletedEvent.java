/*
 * Announces that a report has finished and carries the report itself. isSuccess reads the report's
 * error message, and accept routes the event to a ReportCompletedHandler.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ReportCompletedEvent extends AbstractDomainEvent {
    
    private final Report report;
    
    public ReportCompletedEvent(EventContext context, Report report) {
        super(context);
        // A null report is rejected here, so getReport and getReportName never see null.
        Assert.notNull(report);
        this.report = report;
    }
    
    public Report getReport() {
        return report;
    }
    
    public String getReportName() {
        return report.getName();
    }
    
    public boolean isSuccess() {
        String error = report.getErrorMessage();
        // Success means the error message is null or has zero length; any other text, even blank
        // spaces, counts as failure.
        return error == null || error.length() == 0;
    }
    
    /**
     * Casts the handler, so a handler that is not a ReportCompletedHandler fails with a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ReportCompletedHandler) handler).handle(this);
    }
    
}
