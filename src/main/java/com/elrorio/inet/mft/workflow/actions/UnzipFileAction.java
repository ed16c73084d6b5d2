/*
 * Extracts a zip archive into a destination directory through a FocusTracker, optionally deletes
 * the archive, then records a result message. Both the archive path and the target directory are
 * checked on set and flagged true in the descriptors; the delete flag defaults to false. execute
 * builds both File objects, extracts, deletes only if asked, and sets the message last. A failed
 * extraction therefore leaves the archive in place and sets no message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.FocusTracker;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class UnzipFileAction
        extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    private String destinationDirectory;
    private boolean deleteSource = false;
    /**
     * Message fragments: execute places the archive's absolute path between index 1 and index 0.
     */
    private static final String[] strings;

    static {
        String[] stringArray = new String[2];
        DESCRIPTION = UnzipFileAction.unscramble(UnzipFileAction.scramble(""));
        stringArray[0] = UnzipFileAction.unscramble(UnzipFileAction.scramble(""));
        stringArray[1] = UnzipFileAction.unscramble(UnzipFileAction.scramble(""));
        strings = stringArray;
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(UnzipFileAction.unscramble(UnzipFileAction.scramble("")), true, new FileField()), new PropertyDescriptor(UnzipFileAction.unscramble(UnzipFileAction.scramble("")), true, new DirectoryField()), new PropertyDescriptor(UnzipFileAction.unscramble(UnzipFileAction.scramble("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR};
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

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        // Assert.isValidString checks the path before it is stored; setDestinationDirectory
        // applies the same check.
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return this.destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute()
            throws Exception {
        File zedFile = new File(this.file);
        File zedDestination = new File(this.destinationDirectory);
        // A new FocusTracker is made for each run, so no extraction object is shared between
        // executions.
        FocusTracker zedUnzipper = new FocusTracker();
        zedUnzipper.extract(zedFile, zedDestination);
        if (this.deleteSource) {
            // File.delete reports failure through its return value rather than an exception.
            // execute does not read that value and goes on to set the message either way.
            zedFile.delete();
        }
        this.resultMessage = String.valueOf(new StringBuilder().append(strings[1]).append(zedFile.getAbsolutePath()).append(strings[0]));
    }

    /**
     * Changes the input only when it is exactly one character long, XORing that character with a
     * single value; other input is returned unchanged.
     */
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String unscramble(char[] chars) {
        // Mutates the passed array in place, cycling keys by index modulo 5, and interns the
        // resulting String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
