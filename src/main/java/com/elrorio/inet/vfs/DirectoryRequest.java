/*
 * Carries a non-null account and virtual file to DirectoryRequestHandler implementations through
 * the generic Request dispatch.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DirectoryRequest implements Request<DirectoryRequestHandler> {

    private final Account account;
    private final VfsFile file;

    public DirectoryRequest(Account account, VfsFile file) {
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
    }

    public boolean accept(DirectoryRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        // The result is false whatever the handler did with the request.
        return false;
    }

    /**
     * Left empty, so this request adds no behaviour when no handler takes it.
     */
    public void onNotHandled() throws Request.RequestException {
    }

    public Account getAccount() {
        return account;
    }

    public VfsFile getFile() {
        return file;
    }
}
