package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Describes a remote server (FTP, SFTP, WebDAV) that virtual folders map to.
 */
public interface RemoteResourceDescriptor extends ResourceDescriptor {

    /**
     * Tells whether the resource logs in with the credentials of the user who reaches it.
     */
    boolean getUsingCredentials();

    void setUsername(String username);

    void setPassword(String password);

    RemoteResourceDescriptor copy();
}
