/*
 * Filters directory listings for the email-link factory. The names returned by
 * VirtualPathUtils.currentDir() and parentDir() are always rejected, and every other entry must
 * also pass a DirectoryListingFilter built from the listed directory's permissions.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.vfs.DirectoryListingFilter;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.FileInfo;

class DirListingFilter implements FileInfo.Filter {

    private final FileInfo.Filter accessFilter;

    final EmailFileDescriptorFactory factory;

    DirListingFilter(EmailFileDescriptorFactory factory, VfsFile rootFile) {
        this.factory = factory;
        this.accessFilter = new DirectoryListingFilter(rootFile.getPermissions());
    }

    public boolean accepts(FileInfo fileInfo) {
        // The check is short-circuited, so the permission filter only sees entries that are not
        // the current or parent directory name.
        return !isAbbreviation(fileInfo) && accessFilter.accepts(fileInfo);
    }

    private boolean isAbbreviation(FileInfo fileInfo) {
        return VirtualPathUtils.currentDir().equals(fileInfo.getName()) ||
            VirtualPathUtils.parentDir().equals(fileInfo.getName());
    }
}
