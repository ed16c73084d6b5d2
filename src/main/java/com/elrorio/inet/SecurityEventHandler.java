/*
 * Event handler interface that receives SessionEvent instances through its single onSecurityEvent
 * callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SecurityEventHandler extends EventHandler {
    void onSecurityEvent(SessionEvent event);
}
