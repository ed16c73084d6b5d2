package com.elrorio.util;

import java.io.File;

/**
 * The properties of a file as a directory listing shows them.
 */
public class FileInfo {

    private String name;
    private char type;
    private int inode;
    private long length;
    private String user;
    private String group;
    private long modificationTime;
    private boolean readable;
    private boolean writable;
    private boolean canUpdatePermissions;

    public FileInfo() {
    }

    /**
     * @param name                 the file name
     * @param type                 <code>'d'</code> for a directory, <code>'-'</code> for a regular file
     * @param inode                the link count shown in a listing
     * @param length               the length in bytes
     * @param user                 the owner
     * @param group                the owning group
     * @param modificationTime     the time of the last modification, in milliseconds
     * @param readable             whether the file can be read
     * @param writable             whether the file can be written
     * @param canUpdatePermissions whether the permissions are known and can be changed
     */
    public FileInfo(String name, char type, int inode, long length, String user, String group,
                    long modificationTime, boolean readable, boolean writable, boolean canUpdatePermissions) {
        this.name = name;
        this.type = type;
        this.inode = inode;
        this.length = length;
        this.user = user;
        this.group = group;
        this.modificationTime = modificationTime;
        this.readable = readable;
        this.writable = writable;
        this.canUpdatePermissions = canUpdatePermissions;
    }

    /**
     * Describes a local file.
     *
     * @param file the file
     * @return the file's properties
     */
    public static FileInfo fromFile(File file) {
        boolean directory = file.isDirectory();
        return new FileInfo(file.getName(), directory ? 'd' : '-', directory ? 3 : 1, directory ? 0 : file.length(),
                "", "", file.lastModified(), file.canRead(), file.canWrite(), true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public int getInode() {
        return inode;
    }

    public void setInode(int inode) {
        this.inode = inode;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getUser() {
        return user;
    }

    public String getGroup() {
        return group;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * @return the permissions as the type and mode bits of a POSIX file
     */
    public Permissions getPermissions() {
        return new Permissions(type == 'd', readable, writable);
    }

    public boolean canUpdatePermissions() {
        return canUpdatePermissions;
    }

    @Override
    public String toString() {
        return "FileInfo{name='" + name + "', type=" + type + ", length=" + length + ", modificationTime="
                + modificationTime + ", readable=" + readable + ", writable=" + writable + '}';
    }

    /**
     * The permissions of a file.
     */
    public static class Permissions {

        private static final int DIRECTORY = 0040000;
        private static final int REGULAR = 0100000;
        private static final int READ = 0444;
        private static final int WRITE = 0222;
        private static final int EXECUTE = 0111;

        private final boolean directory;
        private final boolean readable;
        private final boolean writable;

        public Permissions(boolean directory, boolean readable, boolean writable) {
            this.directory = directory;
            this.readable = readable;
            this.writable = writable;
        }

        /**
         * @return the POSIX type and mode bits: read and write for everyone as allowed, and execute (search)
         *         for directories that can be read
         */
        public int toInteger() {
            int mode = directory ? DIRECTORY : REGULAR;
            if (readable) {
                mode |= READ;
                if (directory) {
                    mode |= EXECUTE;
                }
            }
            if (writable) {
                mode |= WRITE;
            }
            return mode;
        }
    }

    /**
     * Selects the files of a listing.
     */
    public interface Filter {

        boolean accepts(FileInfo fileInfo);

    }

    /**
     * Selects every file.
     */
    public static class NullFilter implements Filter {

        public boolean accepts(FileInfo fileInfo) {
            return true;
        }

    }

}
