/*
 * Decompresses one gzip file into a destination directory with GzipDecompressor, and optionally
 * deletes the source afterwards. execute builds File objects from the stored path strings,
 * decompresses, deletes the source when deleteSource is set, and composes the result message from
 * the source's absolute path. The setters for both paths check their values with
 * Assert.isValidString before storing them.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.compression.GzipDecompressor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GunzipFileAction extends AbstractAction {
    /**
     * Two fragments that go before and after the source path in the result message.
     */
    private static final String[] stringTable;

    static {
        String[] table;
        table = new String[2];
        DESCRIPTION = unscramble(scramble(""));
        table[0] = unscramble(scramble(""));
        table[1] = unscramble(scramble(""));
        stringTable = table;
    }

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
    private String destinationDirectory;
    /**
     * Starts false, so the source is kept unless the property is set.
     */
    private boolean deleteSource = false;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(this.file);
        File destination = new File(destinationDirectory);
        GzipDecompressor source1 = new GzipDecompressor();
        // If decompression throws, nothing after this line runs: the source is not deleted and no
        // result message is set.
        source1.decompress(source, destination);
        if (deleteSource) {
            // The boolean returned by delete is ignored, so a failed deletion does not fail the
            // action and the message is still built.
            source.delete();
        }
        String resultMessageTemplate = stringTable[0];
        // getAbsolutePath resolves a relative file path against the process working directory.
        resultMessage = resultMessageTemplate + source.getAbsolutePath() + stringTable[1];
    }

    /**
     * Only a one-character input is XORed with 107; other lengths pass through unchanged.
     */
    private static char[] scramble(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 107;
        }
        return charArray;
    }

    /**
     * XORs each character in place with one of five constants selected by index modulo 5, then
     * interns the string.
     */
    private static String unscramble(char[] charArray) {
        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            switch (i % 5) {
                case 1:
                    charArray[i] ^= 0x18;
                    break;
                case 2:
                    charArray[i] ^= 0x2F;
                    break;
                case 3:
                    charArray[i] ^= 0x26;
                    break;
                case 4:
                    charArray[i] ^= 107;
                    break;
                case 0:
                    charArray[i] ^= 0x5C;
                    break;
            }
        }
        return String.valueOf(charArray).intern();
    }
}
