/*
 * Describes a file-based log service through three settings: target directory, rotation strategy
 * name and maximum file size. Unset values fall back on read: an empty directory, DEFAULT_STRATEGY
 * for the strategy, and DEFAULT_FILE_SIZE for a size of zero. Equality and hashing use only the
 * directory, so descriptors differing only in strategy or size are equal. The strategy names and
 * message texts are decoded once at class load with a five-key XOR.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {
    public static final String MONTHLY_STRATEGY = decodeString(toXorChars(""));
    public static final String WEEKLY_STRATEGY = decodeString(toXorChars(""));
    public static final String DAILY_STRATEGY = decodeString(toXorChars(""));
    public static final String FILE_SIZE_STRATEGY = decodeString(toXorChars(""));
    public static final String DEFAULT_STRATEGY = decodeString(toXorChars(""));
    
    /**
     * Evaluates to 102400 (104857600 divided by 1024); getFileSize returns it whenever the stored
     * size is zero.
     */
    public static final long DEFAULT_FILE_SIZE = 104857600 / 1024;
    
    /**
     * Holds the default, weekly, monthly and file-size strategy names in that order.
     */
    public static final String[] ALL_STRATEGIES = { DEFAULT_STRATEGY, WEEKLY_STRATEGY, MONTHLY_STRATEGY,
                                                        FILE_SIZE_STRATEGY };

    /**
     * Creates new <code>FileLogServiceDescriptor</code>.
     */
    public FileLogServiceDescriptor(String aDirectory, String aStrategy, long aMaxFileSize) {
        setDirectory(aDirectory);
        setStrategyName(aStrategy);
        setFileSize(aMaxFileSize);
    }
    
    /**
     * Creates new <code>FileLogServiceDescriptor</code>.
     */
    public FileLogServiceDescriptor() {
    }

    /**
     * Creates new <code>FileLogServiceDescriptor</code>.
     */
    public FileLogServiceDescriptor(FileLogServiceDescriptor other) {
        // Runs the regular constructor, so the copy's directory and size go through the same
        // assertions as new values.
        this(other.directory, other.strategyName, other.fileSize);
    }

    // Returns the current logging directory
    public String getDirectory() {
        return directory != null ? directory : "";
    }

    // Sets the logging directory.
    public void setDirectory(String aDirectory) {
        Assert.isValidString(aDirectory);
        directory = aDirectory;
    }

    // Returns the current logging strategy name.
    public String getStrategyName() {
        return strategyName != null ? strategyName : DEFAULT_STRATEGY;
    }

    // Sets the current logging strategy name.
    public void setStrategyName(String aStrategyName) {
        // Accepts null without a check; getStrategyName then answers DEFAULT_STRATEGY.
        strategyName = aStrategyName;
    }

    // Returns maximum log file size
    public long getFileSize()   {
        // For example, after setFileSize(0), or with the no-argument constructor, this returns
        // 102400; after setFileSize(5000) it returns 5000.
        return fileSize > 0 ? fileSize : DEFAULT_FILE_SIZE;
    }
    
    //Sets maximum log file size
    public void setFileSize(long aFileSize) {
        // Zero is allowed and means use the default; messages[0] is passed to
        // Assert.greaterOrEqual together with the bound of 0.
        Assert.greaterOrEqual(aFileSize, 0L, messages[0]);
        fileSize = aFileSize;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj || getClass() != obj.getClass()) {
            return false;
        }

        FileLogServiceDescriptor that = (FileLogServiceDescriptor) obj;
        return directory.equals(that.directory);
    }

    @Override
    public int hashCode() {
        return directory.hashCode();
    }
    
    @Override
    public String toString() {
        return messages[1];
    }

    private String directory;

    private String strategyName;

    private long fileSize;

    private static final String[] messages = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    private static char[] toXorChars(String plain) {
        char[] xor = plain.toCharArray();
        if (xor.length == 1) {
            xor[0] ^= 0x6a;
        }

        return xor;
    }

    private static String decodeString(char[] xor) {
        int xorLen = xor.length;
        for (int i = 0; i < xorLen; i++) {
            int pos = i % 5;
            int key =
                (0 == pos) ? 0x3d :
                (1 == pos) ? 0x3f :
                (2 == pos) ? 0x3 :
                (3 == pos) ? 0x59 : 0x6a;
            xor[i] ^= key;
        }

        return new String(xor).intern();
    }
}
