package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

/**
 * General abstraction for all file descriptors. A virtual file descriptor contains
 * essential file annotation (path, name, permissions, etc).
 */
public abstract class VirtualFileDescriptor<V extends Visitable$VisitorBase> implements Visitable<V>, Copyable<VirtualFileDescriptor> {
    
    private String path;
    private AccessPermissions accessPermissions;
    private boolean secured;
    private boolean denied;
    private boolean indexable;

    private static final String[] messages = {
        decrypt(stringToChars("")), decrypt(stringToChars("")),
        decrypt(stringToChars("")), decrypt(stringToChars("")),
        decrypt(stringToChars(""))
    };


    /**
     * Constructs a VirtualFileDescriptor. The passed in <code>path</code> is
     * first normalized.
     *
     * @param path path to validate.
     * @param accessPermissions access permissions.
     * @param secured secured.
     * @param denied denied.
     * @param indexable indexable flag.
     * @see #setPath
     */
    protected VirtualFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied, boolean indexable) {
        setPath(path);
        setAccessPermissions(accessPermissions);
        setSecured(secured);
        setDenied(denied);
        setIndexable(indexable);
    }


    /**
     * Constructs a VirtualFileDescriptor with defaults.
     */
    protected VirtualFileDescriptor() {
    }

    /**
     * Constructs a new VirtualFileDescriptor using the passed in
     * VirtualFileDescriptor for initialization.
     *
     * @param that originating descriptor.
     */
    protected VirtualFileDescriptor(VirtualFileDescriptor that) {
        this(that.path, that.accessPermissions, that.secured, that.denied, that.indexable);
    }


    /**
     * Path to the actual file in some context (i.e. file in the virtual filesystem) 
     *
     * @return path to the actual file.
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path to the actual file in some context (i.e. file in the virtual filesystem)
     *
     * @param path path to actual file.
     */
    public void setPath(String path) {
        Assert.notNull(path);

        this.path = VirtualPathUtils.resolve(VirtualPathUtils.rootPath(),path);
    }


    /**
     * Returns this descriptor's access permissions.
     *
     * @return permissions.
     */
    public AccessPermissions getAccessPermissions() {
        return accessPermissions;
    }


    /**
     * Sets the access permissions of this descriptor.
     *
     * @param accessPermissions access permissions.
     */
    public void setAccessPermissions(AccessPermissions accessPermissions) {
        Assert.notNull(accessPermissions);

        this.accessPermissions = accessPermissions;
    }


    /**
     * Returns true if contents of the descriptor are stored as ciphertext.
     *
     * @return true if contents of the descriptor are stored as ciphertext
     * else false.
     */
    public boolean isSecured() {
        return secured;
    }


    /**
     * Sets whether or not the contents of the descriptor should be stored as ciphertext.
     *
     * @param secured true to store data as ciphertext; otherwise false.
     */
    public void setSecured(boolean secured) {
        this.secured = secured;
    }


    /**
     * Returns true if the VirtualFileDescriptor is denied.
     *
     * @return true if VirtualFileDescriptor is denied.
     */
    public boolean isDenied() {
        return denied;
    }

    /**
     * Sets whether the VirtualFileDescriptor is denied.
     *
     * @param denied true to deny VirtualFileDescriptors; false to not.
     */
    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    /**
     * Returns <code>true</code> iff the VirtualFileDescriptor is included in indexing; otherwise <code>false</code>.
     *
     * @return <code>true</code> iff the VirtualFileDescriptor is included in indexing; otherwise <code>false</code>.
     */
    public boolean isIndexable() {
        return indexable;
    }

    /**
     * Sets whether the VirtualFileDescriptor is included in indexing.
     *
     * @param indexable <code>true</code> to include the VirtualFileDescriptor in indexing; otherwise <code>false</code>.
     */
    public void setIndexable(boolean indexable) {
        this.indexable = indexable;
    }

    /**
     * Allows the use of the Visitor pattern on a VirtualFileDescriptor.
     *
     * @param v visitor.
     * @return result of the visitation.
     * @throws Visitable$VisitorException when errors occur.
     */
    public abstract Object accept(V v) throws Visitable$VisitorException;


    /**
     * Returns true if the path for this and that virtual file descriptor match.
     *
     * @param that originator.
     * @return true if the path of this descriptor matches else false.
     */
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        VirtualFileDescriptor vfd = (VirtualFileDescriptor)that;

        return path.equals(vfd.path);
    }

    /**
     * Returns a computed hashcode based on this descriptor's path.
     *
     * @return hashcode.
     */
    public int hashCode() {
        return path.hashCode();
    }


    /**
     * Returns a {@link String} representation of this descriptor.
     *
     * @return string representation.
     */
    public String toString() {
        return messages[3]+path+'\''+messages[4]+accessPermissions+messages[0]+secured+messages[2]+denied+messages[1]+indexable+'}';
    }


    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x4a);
        return encochars;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key cycling over five values.
    private static String decrypt(char[] encochars) {

        char[] decChars = encochars;
        int index = 0;
        int len = 0;

        for (int enc_length = decChars.length; enc_length > len; ) {
            char ch = decChars[index];

            switch (Math.abs(len % 5)) {
                case 0: decChars[index] = (char) (ch ^ 68); break;
                case 1: decChars[index] = (char) (ch ^ 74); break;
                case 2: decChars[index] = (char) (ch ^ 104); break;
                case 3: decChars[index] = (char) (ch ^ 37); break;
                default: decChars[index] = (char) (ch ^ 74);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }



}
