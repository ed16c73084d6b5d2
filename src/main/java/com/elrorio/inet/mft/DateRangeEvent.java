/*
 * Query event that asks handlers for the entries between two dates. A handler answers by calling
 * setResult with an EntrySource, which also marks the event handled. dispatch then uses
 * assertHandled to require that some handler did so. accept casts every handler to
 * DateRangeEventHandler and calls handleDateRange.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.Date;

public class DateRangeEvent extends AbstractEvent {

	
    private final Date startDate;

    private final Date endDate;

    private EntrySource result;


    /**
     * Neither date is null-checked, and no order between start and end is enforced here.
     */
    public DateRangeEvent(EventContext context, Date start, Date end) {
        super(context);
        this.startDate = start;
        this.endDate = end;
    }


    public Date getStartDate(){
        return startDate;
    }

    public Date getEndDate(){
        return endDate;
    }

    public EntrySource getResult() {
        return result;
    }

    /**
     * Storing a result doubles as the handled flag, so dispatch's assertion passes once any
     * handler supplies a source. A later handler that calls this again replaces the earlier
     * source.
     */
    public void setResult(EntrySource result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }


    public DateRangeEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DateRangeEventHandler) handler).handleDateRange(this);
    }
}
