package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A session's account has listed a directory.
 */
public class DirectoryListedEvent extends AccountEventBase {

	public DirectoryListedEvent(EventContext context, Account account, VfsFile directory, boolean success) {
		super(context, account, directory, success);
	}

	protected void accept(EventHandler handler) {
		((DirectoryListedHandler) handler).onDirectoryListed(this);
	}
}
