/*
 * Callback interface for handlers of a PublicKeyAuthRequest. handle28 receives the request
 * together with its event context, returns a boolean and may throw RequestException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

/**
 * Invoked on PublicKeyAuthRequest.
 */
public interface MessageRequestHandler extends RequestHandler {
  boolean handle28(PublicKeyAuthRequest command, EventContext eventContext) throws RequestException;
}
