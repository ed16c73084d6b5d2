/*
 * Callback contract for events of type TransportAddressRequest, through handleResponse.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler extends EventHandler {
    void handleResponse(TransportAddressRequest event);
}
