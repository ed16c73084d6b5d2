package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ReadTask extends AccountEventBase {

	private final long size;

	public ReadTask(EventContext context, Account account, VfsFile file, long size, boolean success) {
		super(context, account, file, success);
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	protected void accept(EventHandler handler) {
		((ReadTaskHandler) handler).onDownloaded(this);
	}
}
