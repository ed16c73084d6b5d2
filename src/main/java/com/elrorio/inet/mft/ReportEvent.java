package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * <p> Event carrying an audit report.
 */
public final class ReportEvent extends AbstractEvent {

    /**
     * <p> Report carried by the event.
     */
    private final Report report;

    /**
     * Constructs new report event
     * @param context context of the event usually event source
     * @param report report descriptor
     */
    public ReportEvent( EventContext context, Report report ) {
        super( context );
        Assert.notNull(report);
        this.report = report;
    }

    /**
     * Retrieves report descriptor
     * @return report descriptor
     */
    public Report getReport() {
        return report;
    }

    /**<p> Explicitly sets event as handled.
     */
    public void setHandled() {
        super.setHandled();
    }

    public ReportEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept( EventHandler handler ) {
        (( SessionEventHandler2) handler).handle( this );
    }
}
