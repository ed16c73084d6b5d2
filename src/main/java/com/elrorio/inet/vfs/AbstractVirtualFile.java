/*
 * Holds the fixed attributes shared by virtual file implementations, read once from a
 * VirtualFileDescriptor, and answers name and containment questions from the stored path alone,
 * without touching any storage. Subclasses build their file operations on the path, permissions
 * and flags kept here.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorBase;

@SuppressWarnings("rawtypes")
abstract public class AbstractVirtualFile<V extends Visitable$VisitorBase> implements VfsFile<V> {

	protected final String path;
	protected final AccessPermissions accessPermissions;
	protected final boolean secured;
	protected final boolean denied;
	protected boolean indexable;

	protected AbstractVirtualFile(VirtualFileDescriptor descriptor) {
		// The descriptor path is resolved against the root path so that every later comparison
		// works on the resolved form.
		this.path = VirtualPathUtils.resolve(VirtualPathUtils.rootPath(), descriptor.getPath());
		Assert.notNull(descriptor.getAccessPermissions());
		this.accessPermissions = descriptor.getAccessPermissions();
		this.secured = descriptor.isSecured();
		this.denied = descriptor.isDenied();
		this.indexable = descriptor.isIndexable();
	}

	public String getName() {
		return VirtualPathUtils.baseName(path);
	}

	public String getPath() {
		return path;
	}

	public AccessPermissions getAccessPermissions() {
		// Hands out a new AccessPermissions built from the stored one rather than the field
		// itself.
		return new AccessPermissions(accessPermissions);
	}

	public boolean isSecured() {
		return secured;
	}

	public boolean isDenied() {
		return denied;
	}

	public boolean isIndexable() {
		return indexable;
	}

	public boolean contains(VfsFile file) {
		// Adding the separator before the prefix test avoids false matches: with path /a, both /a
		// and /a/b are contained but /ab is not. The other file's path is compared as given.
		return this.path.equals(file.getPath()) || file.getPath().startsWith(this.path + VirtualPathUtils.separator());
	}

	public boolean contains(String path) {
		// Unlike the overload above, the argument is first resolved against the root, so a
		// relative string is read as starting from the root.
		String resolved = VirtualPathUtils.resolve(VirtualPathUtils.rootPath(), path);
		return this.path.equals(resolved) || resolved.startsWith(this.path + VirtualPathUtils.separator());
	}

	public boolean isSameFile(VfsFile another) {
		return this.path.equals(another.getPath());
	}

	public String toString() {
		return this.path;
	}
}
