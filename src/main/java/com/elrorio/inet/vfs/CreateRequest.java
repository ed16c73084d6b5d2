/*
 * Asks handlers whether an account may create a virtual file. check runs iterateHandlers, then
 * throws PermissionException if the request is denied, and otherwise returns the request.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class CreateRequest extends FileAccessRequest {
	
	public CreateRequest(EventContext context, Account account, VfsFile file) {
		super(context, account, file);
	}

	public CreateRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

	/**
	 * Every handler reached here must be a CreateRequestHandler, or the cast fails.
	 */
	protected void accept(EventHandler handler) {
        ((CreateRequestHandler) handler).handle(this);
	}
}
