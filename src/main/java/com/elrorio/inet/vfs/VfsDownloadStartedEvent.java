package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class VfsDownloadStartedEvent extends AccountEventBase {

	public VfsDownloadStartedEvent(EventContext context, Account account, VfsFile file, boolean success) {
		super(context, account, file, success);
	}

	protected void accept(EventHandler handler) {
		((VfsDownloadStartedHandler) handler).onDownloadStarted(this);
	}
}
