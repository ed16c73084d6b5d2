package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ExchangeRequestHandler extends Request.RequestHandler {

    public abstract void processRequest(RangeRequest request,
                                        EventContext context) throws Request.RequestException;
}
