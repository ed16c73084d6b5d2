package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Handles events of type DownloadMsg.
 */
public interface DownloadMsg$Handler extends EventHandler {
	void handle(DownloadMsg message);
}
