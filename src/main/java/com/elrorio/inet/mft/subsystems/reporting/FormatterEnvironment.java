/*
 * Holds a non-null working directory for report formatting, creates it when the object is built
 * and can empty it on request. The directory reference is fixed after construction, so every
 * caller shares one location and has to clear it between uses.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;

import java.io.File;

public class FormatterEnvironment {

    private final File workingDirectory;

    /**
     * Assert rejects null before the field is set. The result of mkdirs is ignored, so an existing
     * directory, or one that cannot be created, does not stop construction.
     */
    public FormatterEnvironment(File workingDirectory) {
        Assert.notNull(workingDirectory);
        this.workingDirectory = workingDirectory;
        workingDirectory.mkdirs();
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * Removal is delegated to FileTools.clearDirectory; the field keeps the same File, so the
     * environment stays usable after clearing.
     */
    public void clearWorkingDirectory() {
        FileTools.clearDirectory(workingDirectory);
    }

    @Override
    public String toString() {
        return prefix + workingDirectory + '}';
    }
    private static final String prefix = xorDecodeString(
            toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // Decodes a constant string with a repeating five-value XOR key.
    private static String xorDecodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
