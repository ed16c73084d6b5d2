/*
 * Event handler callback that receives SizeRequest events through handle13.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusHandler
    extends EventHandler {

    void handle13(SizeRequest event);
}
