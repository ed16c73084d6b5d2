package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface DirectoryRequestHandler extends RequestHandler {
	public void handle(DirectoryRequest request, EventContext context) throws RequestException;
}
