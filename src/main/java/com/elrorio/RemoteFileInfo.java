package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.util.Date;

/**
 * Holds metadata about a file on a remote file system.
 * <p/>
 * Provides support for path normalization, directory detection, extension filtering,
 * size and timestamp access, and various equality/hash utilities.
 *
 */
public class RemoteFileInfo {

    private String displayName = null;
    private String path = null;
    private long size = -1;
    private Date modifiedDate = null;
    private String identifier = null;
    private boolean directory = false;

    /**
     * Constructs a RemoteFileInfo with the given metadata.
     *
     * @param displayName the display name
     * @param path        the directory path
     * @param size        the file size in bytes
     * @param modifiedDate last modified date
     * @param identifier  identifier, compared as hexadecimal when text differs
     * @param isDirectory whether this is a directory
     */
    public RemoteFileInfo(String displayName, String path, long size,
                          Date modifiedDate, String identifier, boolean isDirectory) {
        directory = isDirectory;
        if (isDirectory) {
            this.path = PathUtils.normalizeSlashes(path + displayName);
            if (PathUtils.abortFlag != 0) {
                this.displayName = PathUtils.normalizeSlashes(displayName);
                this.path = PathUtils.normalizeSlashes(path);
            }
        } else {
            this.displayName = PathUtils.normalizeSlashes(displayName);
            this.path = PathUtils.normalizeSlashes(path);
        }
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.identifier = identifier;
    }

    /**
     * Returns the normalized full path to the file or directory.
     *
     * @return the full path as a String
     */
    public String getFullPath() {
        if (isDirectory()) {
            return PathUtils.normalizeSlashes(path + "");
        } else {
            return PathUtils.normalizeSlashes(path + "" + displayName);
        }
    }

    /**
     * Returns true if the file name ends with any of the given extensions.
     *
     * @param fileExtensionFilter a list of extensions, split by {@link PathUtils#splitList}
     * @return true if a matching extension is found
     */
    public boolean matchesExtension(String fileExtensionFilter) {
        int abortFlag = PathUtils.abortFlag;
        String[] extensionList = PathUtils.splitList(fileExtensionFilter);
        for (int i = 0; i < extensionList.length; i++) {
            if (displayName.toLowerCase().endsWith(extensionList[i].toLowerCase())) {
                return true;
            }
            if (abortFlag != 0) break;
        }
        return false;
    }

    /**
     * Returns the display name of the file or directory.
     *
     * @return the display name
     */
    public String getName() {
        return displayName;
    }

    /**
     * Returns the directory path component.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the file size in bytes.
     *
     * @return the file size
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the last modified date of the file or directory.
     *
     * @return the last modified date
     */
    public Date getDate() {
        return modifiedDate;
    }

    /**
     * Returns true if this object represents a directory.
     *
     * @return true if directory
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Compares this RemoteFileInfo with another, using all fields.
     *
     * @return true if all fields match
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof RemoteFileInfo))
            return false;
        final RemoteFileInfo rhs = (RemoteFileInfo) o;
        if (size != rhs.size)
            return false;
        if (directory != rhs.directory)
            return false;
        if (displayName != null ? !displayName.equals(rhs.displayName) : rhs.displayName != null)
            return false;
        if (path != null ? !path.equals(rhs.path) : rhs.path != null)
            return false; 
        if (modifiedDate != null ? !modifiedDate.equals(rhs.modifiedDate) : rhs.modifiedDate != null) {
            return false;
        }
        if (identifier != null ? !identifier.equalsIgnoreCase(rhs.identifier) : rhs.identifier != null) {
            if (identifier != null && rhs.identifier != null) {
                if (Long.parseLong(identifier, 16) == Long.parseLong(rhs.identifier, 16)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Compares this RemoteFileInfo with another, based on the specified mode.
     *
     * @param o    the object to compare
     * @param mode the comparison mode (1 size, 0 date, 2 identifier)
     * @return true if the selected fields match
     */
    public boolean equalsBy(Object o, int mode) {
        if (this == o)
            return true;
        if (!(o instanceof RemoteFileInfo))
            return false;
        final RemoteFileInfo rhs = (RemoteFileInfo) o;
        if (directory != rhs.directory)
            return false;
        if (displayName != null ? !displayName.equals(rhs.displayName) : rhs.displayName != null)
            return false;
        if (path != null ? !path.equals(rhs.path) : rhs.path != null)
            return false;
        if (mode == 1) {
            if (size != rhs.size) {
                return false;
            }
        } else if (mode == 0) {
            if (modifiedDate != null ? !modifiedDate.equals(rhs.modifiedDate) : rhs.modifiedDate != null) {
                return false;
            }
        } else if (mode == 2) {
            if (identifier != null ? !identifier.equalsIgnoreCase(rhs.identifier) : rhs.identifier != null) {
                if (identifier != null && rhs.identifier != null) {
                    if (Long.parseLong(identifier, 16) == Long.parseLong(rhs.identifier, 16)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a hash code value for this RemoteFileInfo.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        int abortFlag = PathUtils.abortFlag;
        int result = (displayName != null ? displayName.hashCode() : 0);
        result = 29 * result + (path != null ? path.hashCode() : 0);
        result = 29 * result + (int) (size ^ (size >>> 32));
        result = 29 * result + (modifiedDate != null ? modifiedDate.hashCode() : 0);
        result = 29 * result + (directory ? 1 : 0);
        if (AbstractEvent.dispatchDepth != 0) {
            abortFlag++;
            PathUtils.abortFlag = abortFlag;
        }
        return result;
    }

    /**
     * Returns a string representation of this RemoteFileInfo.
     *
     * @return a string representation
     */
    @Override
    public String toString() {
        return STRINGS[1] + (directory ? STRINGS[2] : STRINGS[0]) + STRINGS[4] + path + STRINGS[5] + displayName + STRINGS[3] + size + STRINGS[6] + modifiedDate;
    }

    private static final String[] STRINGS = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    private static String decodeString(char[] str) {
        int i, mask = 1, m;
        for (i = 0, m = str.length; i < m; i++) {
            switch (i % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 15;
                    break;
                default:
                    mask = 46;
                    break;
            }
            str[i] = (char)(str[i] ^ mask);
        }
        return new String(str).intern();
    }

    private static char[] xorChars(String str) {
        char[] ch = str.toCharArray();
        if (ch.length == 1)
            ch[0] = (char)(ch[0] ^ 46);
        return ch;
    }
}
