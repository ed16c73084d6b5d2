/*
 * Callback contract for handlers that receive a RequestEvent through onRequestEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler3 extends EventHandler {

    void onRequestEvent(RequestEvent event);
}
