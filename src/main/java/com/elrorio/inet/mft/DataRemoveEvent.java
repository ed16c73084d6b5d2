package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DataRemoveEvent extends AbstractEvent {

    private Exception error;

    public DataRemoveEvent( EventContext context ) {
        super( context );
    }

    public void setHandled() {
        super.setHandled();
    }

    public void setError( Exception error ) {
        Assert.notNull( error );
        this.error = error;
        setHandled();
    }

    public DataRemoveEvent dispatch() throws Exception {
        iterateHandlers();
        assertHandled();
        if ( error != null ) throw error;
        return this;
    }

    protected void accept( EventHandler handler ) {
        (( RemoveHandler ) handler).removeData( this );
    }
}
