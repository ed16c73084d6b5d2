/*
 * Request with no payload that hands itself to BareRequestHandler.handle. If no handler accepts
 * it, onNotHandled throws RequestNotHandledException naming this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class BareRequest implements Request<BareRequestHandler> {

    public boolean accept(BareRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

}
