package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handler of {@link PathRequest}: an authentication service that resolves a login to
 * its account, group and file system. Returns true when it has answered the request.
 */
public interface RequestHandler extends Request.RequestHandler {

    boolean handle(PathRequest request, EventContext context) throws Request.RequestException;
}
