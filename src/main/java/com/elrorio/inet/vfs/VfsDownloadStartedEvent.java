package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class VfsDownloadStartedEvent extends AccountEventBase {

	public VfsDownloadStartedEvent(EventContext context, Account account, VfsFile file) {
		super(context, account, file, true);
	}

	protected void accept(EventHandler handler) {
		((VfsDownloadStartedHandler) handler).onDownloadStarted(this);
	}
}
