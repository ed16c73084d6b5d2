/*
 * Receives each FileRequest that FileRequest.accept dispatches, together with its event context,
 * and may throw RequestException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface FileRequestHandler extends RequestHandler {

	public void handle(FileRequest request, EventContext context) throws RequestException;

}
