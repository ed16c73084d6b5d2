package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class VfsDirectoryChangeEvent extends AccountEventBase {

	private final VfsFile target;

	public VfsDirectoryChangeEvent(EventContext context, Account account, VfsFile file, VfsFile target, boolean success) {
		super(context, account, file, success);
		this.target = target;
	}

	public VfsFile getTargetPath() {
		return target;
	}

	protected void accept(EventHandler handler) {
		((VfsDirectoryChangeHandler) handler).onDirectoryChanged(this);
	}
}
