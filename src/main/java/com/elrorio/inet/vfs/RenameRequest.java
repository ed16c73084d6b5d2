/*
 * Asks handlers whether an account may rename a virtual file to a non-null target file. check runs
 * iterateHandlers, throws PermissionException if the request is denied, and otherwise returns the
 * request.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class RenameRequest extends FileAccessRequest {
	
	private final VfsFile target;

	public RenameRequest(EventContext context, Account account, VfsFile file, VfsFile target) {
		super(context, account, file);
		Assert.notNull(target);
		this.target = target;
	}

	public VfsFile getTarget() {
		return target;
	}

	public RenameRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

	/**
	 * Every handler reached here must be a RenameRequestHandler, or the cast fails.
	 */
	protected void accept(EventHandler handler) {
        ((RenameRequestHandler) handler).handle(this);
	}
}
