/*
 * Asks handlers whether an account may write a virtual file. check runs iterateHandlers, throws
 * PermissionException if the request is denied, and otherwise returns the request.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class WriteRequest extends FileAccessRequest {

	public WriteRequest(EventContext context, Account account, VfsFile file) {
		super(context, account, file);
	}

	public WriteRequest check() throws PermissionException {
		iterateHandlers();
		assertNotDenied();
		return this;
	}

	/**
	 * Every handler reached here must be a WriteRequestHandler, or the cast fails.
	 */
	protected void accept(EventHandler handler) {
		((WriteRequestHandler) handler).handle(this);
	}

}
