package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class VfsDeleteEvent extends AccountEventBase {

	private final boolean directory;

	public VfsDeleteEvent(EventContext context, Account account, VfsFile file, boolean directory, boolean success) {
		super(context, account, file, success);
		this.directory = directory;
	}

	public boolean isDirectory() {
		return directory;
	}

	protected void accept(EventHandler handler) {
		((VfsDeleteHandler) handler).onDelete(this);
	}
}
