/*
 * Called with each ReadRequest that ReadRequest.accept dispatches.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ReadRequestHandler extends EventHandler {

    public void handle(ReadRequest request);

}
