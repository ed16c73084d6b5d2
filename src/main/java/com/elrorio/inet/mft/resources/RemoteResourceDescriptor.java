package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Describes a remote server (FTP, SFTP, WebDAV) that virtual folders map to.
 */
public interface RemoteResourceDescriptor extends ResourceDescriptor {

    RemoteResourceDescriptor copy();
}
