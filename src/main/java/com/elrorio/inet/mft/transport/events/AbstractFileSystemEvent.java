/*
 * Base for transport events about one file. It stores the account, file and success flag and
 * derives user and path strings from them. The user getters return "" when the account is null.
 * Local path values are "" unless the file is a LocalVirtualFile, and isLocal is true only for a
 * non-empty real path. Each subclass adds its own Handler interface and any extra data.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.EventContext;

import java.io.File;

public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {

    protected final Account account;
    protected final VfsFile file;
    protected final boolean success;
    public static boolean enabled;

    protected AbstractFileSystemEvent(
            EventContext context,
            Connection connection,
            Account account,
            VfsFile file,
            boolean success
    ) {
        super(context, connection);
        this.account = account;
        this.file = file;
        this.success = success;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    /**
     * Only the account is null-checked, so this and the path getters need a non-null file.
     */
    public String getName() {
        return file.getName();
    }

    public String getCurrentDir() {
        // Returns the file's normalized virtual path with a separator appended.
        return parent(file);
    }

    public String getLocalPath() {
        return localPath(file);
    }

    public String getLocalDir() {
        // Returns "" for non-local files. Otherwise it returns the parent of the real path, which
        // File.getParent gives as null when the path has none.
        return isLocal() ? new File(getLocalPath()).getParent() : "";
    }

    public boolean isLocal() {
        // Local means a non-empty real path. A LocalVirtualFile whose real path is "" therefore
        // counts as not local.
        return getLocalPath().length() > 0;
    }

    public boolean isSuccess() {
        return success;
    }

    public VfsFile getFile() {
        return file;
    }

    public Account getAccount() {
        return account;
    }

    protected String parent(VfsFile file) {
        return VirtualPathUtils.normalize(file.getPath()) + VirtualPathUtils.separator();
    }

    protected String localPath(VfsFile file) {
        // Only LocalVirtualFile exposes a real path, and every other file type yields "".
        return (file instanceof LocalVirtualFile) ? ((LocalVirtualFile)file).getRealPath() : "";
    }

}
