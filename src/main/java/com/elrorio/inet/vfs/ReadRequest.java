/*
 * Asks handlers whether an account may read a virtual file. check runs iterateHandlers, then
 * throws PermissionException if the request is denied, and otherwise returns the request.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ReadRequest extends FileAccessRequest {

    public ReadRequest(EventContext context, Account account, VfsFile file) {
        super(context, account, file);
    }

	public ReadRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

	/**
	 * Every handler reached here must be a ReadRequestHandler, or the cast fails.
	 */
	protected void accept(EventHandler handler) {
        ((ReadRequestHandler) handler).handle(this);
	}
}
