package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handler of the request to serve an SFTP session in the version the request names.
 */
public interface ConnectionRequestHandler extends Request.RequestHandler {
    boolean handleRequest(ConnectionRequest request, EventContext context) throws Request.RequestException;
}
