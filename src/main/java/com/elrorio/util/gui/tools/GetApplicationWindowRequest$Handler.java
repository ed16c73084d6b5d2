/*
 * Callback that handles a GetApplicationWindowRequest event; it is a kind of EventHandler.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventHandler;

public interface GetApplicationWindowRequest$Handler extends EventHandler {
    void handle(GetApplicationWindowRequest request);
}
