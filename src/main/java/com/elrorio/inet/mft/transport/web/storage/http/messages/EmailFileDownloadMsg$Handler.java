/*
 * Callback type that EmailFileDownloadMsg.accept casts its handler to and calls with itself.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Handles events of type EmailFileDownloadMsg.
 */
public interface EmailFileDownloadMsg$Handler extends EventHandler {
	void handle(EmailFileDownloadMsg message);
}
