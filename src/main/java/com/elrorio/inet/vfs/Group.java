package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Represents a group in the VFS system. A group is an object that will contain references to
 * VirtualFileDescriptor objects.
 */
public final class Group {

    private String name;
    private VirtualFileDescriptor[] resources;

    /**
     * Constructs a new Group.
     *
     * @param name name.
     * @param resources virtual file descriptors. The array is cloned; individual entries
     *        don't get cloned.
     */
    public Group(String name, VirtualFileDescriptor[] resources) {
        Assert.notNull(name);

        this.name = name;
        setResources(resources);
    }

    /**
     * Constructs a new Group from the passed in group.
     *
     * @param group originator.
     */
    public Group(Group group) {

        this.name = group.name;
        this.resources = (VirtualFileDescriptor[])group.resources.clone();
    }


    /**
     * Returns the Groups name.
     *
     * @return name.
     */
    public String getName() {
        return name;
    }


    /**
     * Sets the Group's name.
     *
     * @param name name to set.
     */
    public void setName(String name) {
        Assert.notNull(name);

        this.name = name;
    }


    /**
     * Returns a copy of the array of resources the Group grants access to.
     *
     * @return array of resources.
     */
    public VirtualFileDescriptor[] getResources() {
        return (VirtualFileDescriptor[])resources.clone();
    }


    /**
     * Sets the array of resources that the Group will grant access to.
     * The passed in array is cloned before being set.
     *
     * @param resources The resources to set.
     */
    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = (VirtualFileDescriptor[])resources.clone();
    }


    /**
     * Returns true if the groups names are the same.
     *
     * @param that object to test.
     * @return true if the group names are the same else false.
     */
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || !getClass().equals(that.getClass())) return false;

        Group group = (Group)that;
        return name.equals(group.name);
    }

    /**
     * Returns a <code>hashcode</code> for the given groups name.
     *
     * @return a hash code computed from the groups name.
     */
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Returns a {@link String} representation of this {@link Group}.
     */
    public String toString() {
        return name;
    }
}
