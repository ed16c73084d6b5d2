/*
 * Contract for extracting text from a virtual file, where supports tells whether getContent can
 * handle that file.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.vfs.VfsFile;

public interface FileContentProvider
{
    boolean supports(VfsFile file);

    String getContent(VfsFile file) throws FileContentProvider$ProviderException;
}
