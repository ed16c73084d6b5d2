/*
 * Start request with the same shape as the init request: fire iterates handlers and then calls
 * assertNoErrors, and accept casts each handler to the nested Handler.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.AbstractRequest.RequestException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Request to start application.
 */
public class StartApplicationRequest extends AbstractRequest {

    /**
     * Create instance
     *
     * @param eventContext instance
     */
    public StartApplicationRequest(EventContext eventContext) {
        super(eventContext);
    }

    public void fire() throws AbstractRequest.RequestException {
        iterateHandlers();
        assertNoErrors();
    }

    /**
     * A handler that does not implement StartApplicationRequest.Handler fails here with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Receives {@link StartApplicationRequest} objects.
     */
    public interface Handler extends EventHandler {

        void handle(StartApplicationRequest request);

    }
}
