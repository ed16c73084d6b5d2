/*
 * Zips a configured directory, then optionally removes it and records a result message. When a
 * destination is set, the zip goes into that file; when none is given, FocusTracker's
 * single-argument zip is used. The directory is checked on set and flagged true in the
 * descriptors. The destination and the delete flag are optional, and the flag defaults to false.
 * Deletion runs only after zipping returns, and the message is set last.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.FocusTracker;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipDirectoryAction
        extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String directory;
    private String destination;
    private boolean deleteSource = false;
    /**
     * Message fragments: execute places the directory's absolute path between index 1 and index 0.
     */
    private static final String[] strings;

    static {
        String[] stringArray = new String[2];
        DESCRIPTION = ZipDirectoryAction.unscramble(ZipDirectoryAction.scramble(""));
        stringArray[0] = ZipDirectoryAction.unscramble(ZipDirectoryAction.scramble(""));
        stringArray[1] = ZipDirectoryAction.unscramble(ZipDirectoryAction.scramble(""));
        strings = stringArray;
        // Descriptor order: directory (flagged true), destination file and delete flag (flagged
        // false), then the shared LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(ZipDirectoryAction.unscramble(ZipDirectoryAction.scramble("")), true, new DirectoryField()), new PropertyDescriptor(ZipDirectoryAction.unscramble(ZipDirectoryAction.scramble("")), false, new FileField()), new PropertyDescriptor(ZipDirectoryAction.unscramble(ZipDirectoryAction.scramble("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR};
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return this.deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getDirectory() {
        return this.directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setDestination(String destination) {
        // No check here: a null destination, or one StringTools rejects, sends execute down the
        // single-argument zip branch.
        this.destination = destination;
    }

    @Override
    protected void execute()
            throws Exception {
        File zedDirectory = new File(this.directory);
        FocusTracker zedZipper = new FocusTracker();
        // StringTools.isValidString picks the branch. An accepted destination becomes the explicit
        // output file, so the zipper does not choose its own location.
        if (StringTools.isValidString(this.destination)) {
            File zedFile = new File(this.destination);
            zedZipper.zip(zedDirectory, zedFile);
            boolean SKIP01 = AbstractRemoteAction.skipFlag != 0;
            if (SKIP01) {
                zedZipper.zip(zedDirectory);
            }
        } else {
            zedZipper.zip(zedDirectory);
        }
        // Runs only if zipping did not throw, so the directory is still present while the zipper
        // reads it.
        this.deleteSource(zedDirectory);
        this.resultMessage = String.valueOf(new StringBuilder().append(strings[1]).append(zedDirectory.getAbsolutePath()).append(strings[0]));
    }

    private void deleteSource(File file) {
        if (!this.deleteSource) {
            return;
        }
        // FileTools.delete is called with true on the directory itself, not on the archive.
        FileTools.delete(file, true);
    }

    /**
     * Changes the input only when it is exactly one character long; other input is returned
     * unchanged.
     */
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String unscramble(char[] chars) {
        // Mutates the array in place with a key chosen by index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
