/*
 * Gathers an array of reports from handlers that are cast as TransferEventHandler2. A handler
 * answers with setReports, which rejects null and marks the event handled. dispatch throws
 * HandleException through assertHandled when no handler answered.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportsEvent extends AbstractEvent {


    private Report[] reports;


    public ReportsEvent(EventContext context) {
        super(context);
    }


    public Report[] getReports() {
        return reports;
    }


    public void setReports(Report[] reports) {
        Assert.notNull(reports);
        this.reports = reports;
        setHandled();
    }


    public ReportsEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    /**
     * The cast is unchecked, so handlers registered for this event must implement
     * TransferEventHandler2.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler2) handler).handle(this);
    }
}
