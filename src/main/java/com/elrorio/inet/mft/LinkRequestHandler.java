/*
 * Callback interface through which LinkRequest instances reach their handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface LinkRequestHandler extends EventHandler {

    void handle( LinkRequest event );

}
