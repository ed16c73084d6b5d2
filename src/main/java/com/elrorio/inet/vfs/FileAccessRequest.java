/*
 * Base for permission requests on a single virtual file. It holds the non-null account making the
 * request and the non-null file it targets, and subclasses add dispatch to their own handler type
 * and a check method.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionRequest;

public abstract class FileAccessRequest extends PermissionRequest {

    private final Account account;
	private final VfsFile file;

    protected FileAccessRequest(EventContext context, Account account, VfsFile file) {
        super(context);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
    }

    public Account getAccount() {
        return account;
    }

	public VfsFile getFile() {
		return file;
	}

	public static boolean flag;
}
