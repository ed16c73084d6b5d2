/*
 * Handler for EmailFileListRequest; the boolean from handle becomes the result of the request's
 * accept, telling whether the request was dealt with.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface EmailFileListRequestHandler extends RequestHandler {

    boolean handle(EmailFileListRequest request, EventContext context) throws RequestException;
}
