/*
 * Handler for GroupRequest; its boolean is returned by the request's accept, and it may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface GroupRequestHandler extends RequestHandler {


    boolean handle(GroupRequest request, EventContext context) throws RequestException;
}
