/*
 * An account event for a virtual file that passes true to the base where SizeEvent passes
 * includeSubdirs, and dispatches to ListEventHandler.onUploadStarted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ListEvent extends AccountEventBase {

	public ListEvent(EventContext context, Account account, VfsFile file) {
		super(context, account, file, true);
	}

	protected void accept(EventHandler handler) {
		((ListEventHandler) handler).onUploadStarted(this);
	}
}
