package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalDescriptorVisitor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

/**
 * A virtual folder that maps to a remote resource (FTP, SFTP or WebDAV server) named by the domain's resources.
 */
public final class VirtualRemoteFileDescriptor extends VirtualFileDescriptor<VirtualRemoteFileDescriptor.Visitor> {

    private String name;

    public VirtualRemoteFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied,
            boolean indexable, String name) {
        super(path, accessPermissions, secured, denied, indexable);
        setName(name);
    }

    public VirtualRemoteFileDescriptor() {
    }

    public VirtualRemoteFileDescriptor(VirtualRemoteFileDescriptor that) {
        this(that.getPath(), that.getAccessPermissions(), that.isSecured(), that.isDenied(), that.isIndexable(), that.name);
    }

    public Object accept(Visitor v) throws Visitable$VisitorException {
        return v.handle(this);
    }

    public VirtualRemoteFileDescriptor copy() {
        return new VirtualRemoteFileDescriptor(this);
    }

    /**
     * Returns the name of the remote resource.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Visits local and remote virtual folder descriptors.
     */
    public interface Visitor extends LocalDescriptorVisitor {
        Object handle(VirtualRemoteFileDescriptor descriptor) throws Visitable$VisitorException;
    }
}
