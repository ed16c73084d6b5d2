/*
 * Declares a handler that processes a TypeRequest in an event context and may fail with a
 * RequestException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConfigRequestHandler extends Request.RequestHandler {
    void handle(TypeRequest request, EventContext context) throws Request.RequestException;
}
