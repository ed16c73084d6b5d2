/*
 * Describes a file-system datastore by a single directory and implements the
 * DatastoreServiceDescriptor, StoreSettings and DirectoryConfig interfaces. setDirectory runs
 * Assert.isValidString on every new value, including the one passed by the copy constructor, while
 * the getter substitutes an empty string when nothing was set. Equality and hashing depend only on
 * the directory, and toString returns a fixed string decoded once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DirectoryConfig;
import com.elrorio.inet.mft.datastore.StoreSettings;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor, StoreSettings, DirectoryConfig {
    public FileStoreServiceDescriptor(String aDirectory) {
        setDirectory(aDirectory);
    }

    public FileStoreServiceDescriptor() {
    }

    public FileStoreServiceDescriptor(FileStoreServiceDescriptor other) {
        this(other.directory);
    }

    public String getDirectory() {
        return directory != null ? directory : "";
    }

    public void setDirectory(String aDirectory) {
        Assert.isValidString(aDirectory);
        directory = aDirectory;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj || getClass() != obj.getClass()) {
            return false;
        }

        FileStoreServiceDescriptor that = (FileStoreServiceDescriptor) obj;
        // Two descriptors are equal exactly when their directory strings are equal, in line with
        // hashCode below.
        return directory.equals(that.directory);
    }

    @Override
    public int hashCode() {
        return directory.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }

    private String directory;

    private static final String text = decodeString(toXorChars(""));

    private static char[] toXorChars(String plain) {
        char[] xor = plain.toCharArray();
        if (xor.length == 1) {
            xor[0] ^= 0x48;
        }

        return xor;
    }

    private static String decodeString(char[] xor) {
        int xorLen = xor.length;
        for (int i = 0; i < xorLen; i++) {
            int pos = i % 5;
            // The key index cycles with i % 5, so characters 0 and 5 share the first key.
            int key =
                (0 == pos) ? 0x7d :
                (1 == pos) ? 0x4c :
                (2 == pos) ? 0x31 :
                (3 == pos) ? 0x41 : 0x48;
            xor[i] ^= key;
        }

        return new String(xor).intern();
    }
}
