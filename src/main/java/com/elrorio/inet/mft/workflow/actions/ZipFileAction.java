/*
 * Compresses a single configured file into a zip, optionally deletes the original, and records a
 * result message. When a destination is set, the zip goes into that file; otherwise FocusTracker's
 * single-argument zip is used. The source file is checked on set and flagged true in the
 * descriptors. The destination and the delete flag are optional. execute zips first, deletes
 * second and sets the message last.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.FocusTracker;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipFileAction
        extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    private String destination;
    private boolean deleteSource = false;
    /**
     * Message fragments: unlike the other actions, this one places the path between index 0 and
     * index 1.
     */
    private static final String[] strings;

    static {
        String[] stringArray = new String[2];
        DESCRIPTION = ZipFileAction.unscramble(ZipFileAction.scramble(""));
        stringArray[0] = ZipFileAction.unscramble(ZipFileAction.scramble(""));
        stringArray[1] = ZipFileAction.unscramble(ZipFileAction.scramble(""));
        strings = stringArray;
        // Both path descriptors use FileField, since input and output are single files: the source
        // flagged true, the destination flagged false.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(ZipFileAction.unscramble(ZipFileAction.scramble("")), true, new FileField()), new PropertyDescriptor(ZipFileAction.unscramble(ZipFileAction.scramble("")), false, new FileField()), new PropertyDescriptor(ZipFileAction.unscramble(ZipFileAction.scramble("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR};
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
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setDestination(String destination) {
        // Left unchecked: a value StringTools rejects makes execute use the single-argument zip.
        this.destination = destination;
    }

    @Override
    protected void execute()
            throws Exception {
        File zedFile = new File(this.file);
        FocusTracker zedZipper = new FocusTracker();
        // The branch depends on StringTools.isValidString. Only an accepted destination is passed
        // to the two-argument zip.
        if (StringTools.isValidString(this.destination)) {
            File zedDest = new File(this.destination);
            zedZipper.zip(zedFile, zedDest);
            boolean SKIP01 = AbstractRemoteAction.skipFlag != 0;
            if (SKIP01) {
                zedZipper.zip(zedFile);
            }
        } else {
            zedZipper.zip(zedFile);
        }
        if (this.deleteSource) {
            // Runs only after zip returns. File.delete signals failure by returning false, which
            // is not read here, so the message is still set.
            zedFile.delete();
        }
        this.resultMessage = String.valueOf(new StringBuilder().append(strings[0]).append(zedFile.getAbsolutePath()).append(strings[1]));
    }

    /**
     * Changes the input only when it is exactly one character long; other input is returned
     * unchanged.
     */
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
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
                    key = 40;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
