package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface AccessCheckRequestHandler extends RequestHandler {

    void handleAccessCheck(AccessCheckEvent accessCheckEvent, EventContext context) throws RequestException;

}
