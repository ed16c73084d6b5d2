/*
 * Accepts listing entries by type against the given permissions: a 'd' entry passes only when
 * directory listing is allowed, a '-' entry only when file listing is allowed, and an entry of any
 * other type never passes.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfo.Filter;

public class DirectoryListingFilter implements Filter {

	private final AccessPermissions permissions;

	public DirectoryListingFilter(AccessPermissions permissions) {
		Assert.notNull(permissions);
		this.permissions = permissions;
	}

	public boolean accepts(FileInfo fileInfo) {
		return fileInfo.getType() == 'd' && permissions.isDirectoriesListingAllowed()
				|| fileInfo.getType() == '-' && permissions.isFileListingAllowed();
	}
}
