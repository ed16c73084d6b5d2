/*
 * Callback that handles a GetIdRequest event; it is a kind of EventHandler.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventHandler;

public interface GetIdRequest$Handler extends EventHandler {
    void handle(GetIdRequest request);
}
