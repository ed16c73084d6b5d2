/*
 * Decides whether a search hit may be shown to the current account. A file passes only when it is
 * not marked secure or the request arrived over a secure connection. A directory must also pass a
 * DeleteRequest check for the session and account, while plain files skip that check.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DeleteRequest;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Utility class for verifying permissions for file operations
 */
public class SearchMessageHandler$PermissionVerifier extends UnaryPredicate<VfsFile> {

    private final ServiceContext session;
    private final Account account;
    private final boolean requestSecured;

    public SearchMessageHandler$PermissionVerifier(ServiceContext session, Account account, boolean requestSecured) {
        Assert.notNull(session);
        this.session = session;

        Assert.notNull(account);
        this.account = account;

        this.requestSecured = requestSecured;
    }

    @Override
    public boolean evaluate(VfsFile vfsFile) {
        // With && the directory check runs only after the secure-access test has passed.
        return isAccessAllowed(vfsFile) && isListOperationAllowed(vfsFile);
    }

    private boolean isAccessAllowed(VfsFile vfsFile) {
        // For example, a secure file requested over an insecure connection fails here.
        return !vfsFile.isSecure() || requestSecured;
    }

    private boolean isListOperationAllowed(VfsFile vfsFile) {
        if (!vfsFile.isDirectory()) {
            return true;
        }
        try {
            // A PermissionException means "hide this directory"; any other exception is not caught
            // and propagates.
            new DeleteRequest(session, account, vfsFile).check();
            return true;
        } catch (PermissionException e) {
            return false;
        }
    }

}
