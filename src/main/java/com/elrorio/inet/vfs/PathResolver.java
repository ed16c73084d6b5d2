/*
 * Defines handling of virtual paths: the special names and separator, checks that a name or path
 * is valid, and resolving, normalizing, taking the name or parent of a path, and testing
 * containment. The string operations may throw PathException for input they reject.
 */
package com.elrorio.inet.vfs;

public interface PathResolver {

	public String getEmptyPath();

	public boolean isRoot(String path);

	public String getCurrentDirectory();

	public boolean isCurrentDirectory(String path);

	public String getParentDirectory();

	public boolean isParentDirectory(String path);

	public String getSeparator();

	public boolean isValidName(String folder);

	public boolean isValidPath(String path);

	public String resolve(String path, String path2) throws PathException;

	public String normalize(String path) throws PathException;

	public String getName(String path) throws PathException;

	public String getParent(String path) throws PathException;

	public boolean isUnder(String parent, String path) throws PathException;

}
