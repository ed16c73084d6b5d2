/*
 * Copies one file into a destination directory and reports the absolute source path in
 * resultMessage. The static block builds the description, the two message fragments and the
 * property names with scramble and unscramble. The setters pass both paths through
 * Assert.isValidString, and execute hands them to FileCopier.copyFile.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String file;
    private String destinationDirectory;

    // XOR mask applied to the encoded string constants, cycled by position
    private static final int[] MASK = {61, 87, 78, 50, 18};

    /**
     * Index 1 comes before the source path in the result message and index 0 comes after it.
     */
    private static final String[] strings;

    static {
        String[] values = new String[2];
        DESCRIPTION = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));

        strings = values;

        // The file property uses a FileField editor and the destination uses a DirectoryField,
        // with LOG_ACTION_DESCRIPTOR last.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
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
        File source = new File(file);
        File destination = new File(destinationDirectory);
        FileCopier copier = new FileCopier();
        // An exception from copyFile propagates out of execute before resultMessage is assigned,
        // so the message is left unchanged for this run.
        copier.copyFile(source, destination);
        resultMessage = strings[1] + source.getAbsolutePath() + strings[0];
    }


    /**
     * XORs each character with MASK[position % 5]; for example, the character at position 5 uses
     * MASK[0] = 61.
     */
    private static String unscramble(final char[] source) {
        for (int counter = 0, max = source.length; max > counter; ++counter) {
            source[counter] ^= (char) MASK[counter % MASK.length];
        }
        return (new String(source)).intern();
    }

    /**
     * Only a one-character input is altered, by XOR with 18, before unscramble runs.
     */
    private static char[] scramble(String sourceString) {
        final char[] source = sourceString.toCharArray();
        if (source.length == 1) {
            source[0] ^= 18;
        }
        return source;
    }
}
