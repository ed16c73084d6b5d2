/*
 * Handler for NameRequest; unlike the other request handler interfaces here, its handle declares
 * no RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler extends Request.RequestHandler {


    boolean handle(NameRequest request, EventContext context);
}
