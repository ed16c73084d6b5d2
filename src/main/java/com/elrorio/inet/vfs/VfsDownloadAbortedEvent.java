package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class VfsDownloadAbortedEvent extends AccountEventBase {

	public VfsDownloadAbortedEvent(EventContext context, Account account, VfsFile file, boolean success) {
		super(context, account, file, success);
	}

	protected void accept(EventHandler handler) {
		((VfsDownloadAbortedHandler) handler).onDownloadAborted(this);
	}
}
