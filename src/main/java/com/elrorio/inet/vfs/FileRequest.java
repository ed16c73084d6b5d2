/*
 * Carries a non-null account and virtual file to FileRequestHandler implementations through the
 * generic Request dispatch, passing the event context along with it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

public class FileRequest implements Request<FileRequestHandler> {

	private final Account account;
	private final VfsFile file;

	public FileRequest(Account account, VfsFile file) {
		Assert.notNull(account);
		this.account = account;
		Assert.notNull(file);
		this.file = file;
	}

	public boolean accept(FileRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		// The result is false whatever the handler did with the request.
		return false;
	}

	/**
	 * Left empty, so this request adds no behaviour when no handler takes it.
	 */
	public void onNotHandled() throws RequestException {
	}

	public Account getAccount() {
		return account;
	}

	public VfsFile getFile() {
		return file;
	}
}
