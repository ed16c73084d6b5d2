package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Handles events of type DeleteMsg.
 */
public interface DeleteMsg$Handler extends EventHandler {
	void handle(DeleteMsg message);
}
