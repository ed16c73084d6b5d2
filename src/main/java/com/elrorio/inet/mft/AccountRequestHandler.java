/*
 * Handler contract for AccountRequest. handle returns whether the request was dealt with and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface AccountRequestHandler extends RequestHandler {

    boolean handle( AccountRequest accountRequest, EventContext context ) throws RequestException;

}
