package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Handles events of type ListMsg.
 */
public interface ListMsg$Handler extends EventHandler {
	void handle(ListMsg message);
}
