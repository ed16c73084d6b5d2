package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Represents a file or directory on a local filesystem.
 */
public final class VirtualLocalFileDescriptor extends VirtualFileDescriptor<LocalDescriptorVisitor> {

    private String realPath;
    private boolean createIfNotExists;

    private static final String[] messages = {
        decrypt(stringToChars("")), decrypt(stringToChars(""))
    };

    /**
     * Constructs a VirtualLocalFileDescriptor using VirtualFileDescriptor super class
     * and <code>realPath</code>.
     *
     * @param path path.
     * @param accessPermissions access permissions.
     * @param secured secured.
     * @param denied denied.
     * @param indexable indexable.
     * @param realPath real path.
     * @param createIfNotExists if the resource doesn't exist then create one.
     * @see VirtualFileDescriptor
     */
    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied, boolean indexable, String realPath, boolean createIfNotExists) {
        super(path, accessPermissions, secured, denied, indexable);
        setRealPath(realPath);
        setCreateIfNotExists(createIfNotExists);
    }

    /**
     * Constructs a VirtualLocalFileDescriptor using VirtualFileDescriptor super class
     * and <code>realPath</code>.
     *
     * @param path path.
     * @param accessPermissions access permissions.
     * @param realPath real path.
     * @param createIfNotExists if the resource doesn't exist then create one.
     * @see VirtualFileDescriptor
     */
    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, String realPath, boolean createIfNotExists) {
        this(path, accessPermissions, false, false, true, realPath, createIfNotExists);
    }

    /**
     * Constructs a new VirtualLocalFileDescriptor.
     *
     * @see VirtualFileDescriptor
     */
    public VirtualLocalFileDescriptor() {
        createIfNotExists = true;
    }

    /**
     * Constructs a VirtualLocalFileDescriptor using <code>that</code> originator.
     *
     * @param that originator.
     */
    public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor that) {
        this(that.getPath(), that.getAccessPermissions(), that.isSecured(), that.isDenied(), that.isIndexable(), that.realPath, that.createIfNotExists);
    }

    /**
     * Allows the VirtualLocalFileDescriptor to be used implicitly as a VirtualFileDescriptor.
     *
     * @param v visitor.
     * @return result of the visitation.
     * @throws Visitable$VisitorException when errors occur.
     * @see VirtualFileDescriptor#accept
     */
    public Object accept(LocalDescriptorVisitor v) throws Visitable$VisitorException {
        return v.handle(this);
    }

    /**
     * Returns a copy of this VirtualLocalFileDescriptor.
     *
     * @return copy of VirtualDescriptor.
     */
    public VirtualLocalFileDescriptor copy() {
        return new VirtualLocalFileDescriptor(this);
    }


    /**
     * Gets the native filesystem's representation of the actual file
     * being mapped.
     *
     * @return realPath.
     */
    public String getRealPath() {
        return realPath;
    }

    /**
     * Sets the real path that the descriptor resolves to.
     *
     * @param realPath real path.
     */
    public void setRealPath(String realPath) {
        Assert.notNull(realPath);

        this.realPath = realPath;
    }


    /**
     * Returns the name.
     *
     * @return name.
     */
    public String getName() {
        return getPath();
    }

    /**
     * Returns whether a resource that doesn't exist should be created.
     * @return if the resource doesn't exist then create one.
     */
    public boolean getCreateIfNotExists() {
        return createIfNotExists;
    }

    /**
     * Sets if a resource doesn't exist then create one.
     * @param createIfNotExists if a resource doesn't exist then create one.
     */
    public void setCreateIfNotExists(final boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }

    /**
     * Returns a {@link String} representation of this VirtualLocalFileDescriptor.
     *
     * @return string representation.
     */
    public String toString() {
        return messages[1]+realPath+'\''+messages[0]+createIfNotExists+'}'+ super.toString();
    }


    private static char[] stringToChars(String encString) {
        char[] encochars = encString.toCharArray();
        if ((encochars.length == 1)) encochars[0] = (char) (encochars[0]^0x1c);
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
                case 0: decChars[index] = (char) (ch ^ 126); break;
                case 1: decChars[index] = (char) (ch ^ 17); break;
                case 2: decChars[index] = (char) (ch ^ 120); break;
                case 3: decChars[index] = (char) (ch ^ 105); break;
                default: decChars[index] = (char) (ch ^ 28);
            }

            index++;
            len++;
        }

        String decoded = new String (decChars);
        return decoded.intern();
    }





}
