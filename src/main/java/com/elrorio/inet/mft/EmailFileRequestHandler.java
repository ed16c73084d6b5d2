/*
 * Handler contract for EmailFileRequest. handle returns whether the request was dealt with and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface EmailFileRequestHandler extends RequestHandler {

    boolean handle(EmailFileRequest request, EventContext context) throws RequestException;

}
