/*
 * Event handler callback that is invoked with a TimestampEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NumberVisitor extends EventHandler {
    public void onEvent(TimestampEvent pktEvt);
}
