package com.elrorio.inet.vfs;

/**
 * Makes the file a virtual file descriptor maps to.
 */
public interface VirtualFileFactory {

    VfsFile create(VirtualFileDescriptor descriptor) throws Exception;
}
