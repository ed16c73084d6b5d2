/*
 * Callback contract for handlers notified with a PingCommand through onResponseEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler5 extends EventHandler {

    void onResponseEvent(PingCommand event);
}
