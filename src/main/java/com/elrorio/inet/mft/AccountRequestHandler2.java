/*
 * Handler side of AccountRequest2; the boolean from handle is what the request's accept returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface AccountRequestHandler2 extends RequestHandler {


    boolean handle(AccountRequest2 request, EventContext context) throws RequestException;
}
