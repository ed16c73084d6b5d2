package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>ParameterEvent</code>s.
 */
public interface ResponseEventHandler3 extends EventHandler {

    void handleResponse(ParameterEvent event);
}
