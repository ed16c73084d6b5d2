/*
 * Called with each WriteRequest that WriteRequest.accept dispatches.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface WriteRequestHandler extends EventHandler {

	public void handle(WriteRequest request);

}
