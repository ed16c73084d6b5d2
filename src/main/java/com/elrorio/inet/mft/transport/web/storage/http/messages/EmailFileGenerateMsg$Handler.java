package com.elrorio.inet.mft.transport.web.storage.http.messages;

/**
 * Handles events of type EmailFileGenerateMsg; declared as a member of EmailFileGenerateMsg.
 */
final class EmailFileGenerateMsgHandlerHolder {
	private EmailFileGenerateMsgHandlerHolder() {
	}
}
