package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface AuthenticationRequestHandler extends RequestHandler {

    boolean checkLogin(AuthenticationRequest request, EventContext context) throws RequestException;
}
