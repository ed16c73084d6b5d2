/*
 * Reports a failure through handlers: setError stores the Throwable and also marks the event
 * handled. dispatch asserts handling and then rethrows the stored error. It therefore returns
 * normally only when a handler called setHandled without setting an error.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ExceptionEvent extends AbstractEvent {

    private Throwable error;

    public ExceptionEvent(EventContext source) {
        super(source);
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public void setHandled() {
    	super.setHandled();
    }
    
    
    /**
     * assertHandled runs before the rethrow, so an unhandled event fails on the assertion rather
     * than reaching the error check.
     */
    public ExceptionEvent dispatch() throws Throwable {
        iterateHandlers();
        assertHandled();
        if (error != null) throw error;
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ExceptionEventHandler) handler).handle(this);
    }
}
