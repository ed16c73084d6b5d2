package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * <p>
 * Event asking handlers to supply an entry record.
 */
public class RecordEvent extends AbstractEvent {

    /**
     * <p> Entry record supplied by a handler.
     */
    private EntrySource record;

    /**
     * <p> Creates new event.
     *
     * @param context source bus
     */
    public RecordEvent( EventContext context ) {
        super( context );
    }

    /**
     * <p> Retrieves record descriptor.
     * @return record descriptor
     */
    public EntrySource getRecord() {
        return record;
    }

    /**
     * <p> Sets entry record and marks the event as handled.
     * @param record entry record
     */
    public void setRecord( EntrySource record ) {
        Assert.notNull( record );
        this.record = record;
        setHandled();
    }

    /**
     * <p> Dispatches the event on source bus.
     * @throws HandleException if error occurred during event processing
     */
    public RecordEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * <p> Defines dispatching method.
     * @param handler given handler
     */
    protected void accept( EventHandler handler ) {
        (( ConnectionEventHandler) handler).handle( this );
    }
}
