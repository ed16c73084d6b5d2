package com.elrorio.inet.listing;

import com.elrorio.inet.filesystem.FileSystem;

/**
 * A file system a file transfer client works on: an SFTP session, or the local file system
 * by default.
 *
 * @see RemoteFileSystems#getDefault()
 */
public interface RemoteFileSystem extends FileSystem {
}
