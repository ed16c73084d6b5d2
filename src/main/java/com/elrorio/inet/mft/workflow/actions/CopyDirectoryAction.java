/*
 * Copies a directory to a destination directory, either as the directory with its contents or as
 * the contents only, depending on the copy choice. The static block builds the text constants with
 * scramble and unscramble before DESCRIPTORS uses them. Bean getters and setters hold the three
 * properties, and execute passes them to FileCopier.copyDirectory and then records a result
 * message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction extends AbstractAction {

    private static final String CONTENTS;
    private static final String DESCRIPTION;
    private static final String DIRECTORY_AND_CONTENTS;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String copy;
    private String destinationDirectory;
    private String directory;

    // XOR mask applied to the encoded string constants, cycled by position
    private static final int[] MASK = {71, 30, 107, 109, 10};

    /**
     * In the result message, strings[1] comes before the source path and strings[0] comes after
     * it.
     */
    private static final String[] strings;

    static {
        String[] values = new String[2];
        CONTENTS = unscramble(scramble(""));
        DESCRIPTION = unscramble(scramble(""));
        DIRECTORY_AND_CONTENTS = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));

        strings = values;

        // The choice field offers DIRECTORY_AND_CONTENTS and CONTENTS, but execute tests copy only
        // against the first of them.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{
                    DIRECTORY_AND_CONTENTS,
                    CONTENTS
                })),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getCopy() {
        return copy;
    }

    /**
     * No validation is done here, so null or any unlisted value is stored as given.
     */
    public void setCopy(String copy) {
        this.copy = copy;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(directory);
        File destination = new File(destinationDirectory);
        FileCopier copier = new FileCopier();
        // The flag is true only when copy equals DIRECTORY_AND_CONTENTS. CONTENTS, null and any
        // other value all give false.
        copier.copyDirectory(source, destination, DIRECTORY_AND_CONTENTS.equals(copy));
        resultMessage = strings[1] + source.getAbsolutePath() + strings[0];
    }

    /**
     * Uses the same position-cycled XOR as the other actions, with this class's MASK; for example,
     * position 7 uses MASK[2] = 107.
     */
    private static String unscramble(final char[] source) {
        for (int counter = 0, max = source.length; max > counter; ++counter) {
            source[counter] ^= (char) MASK[counter % MASK.length];
        }
        return (new String(source)).intern();
    }

    /**
     * Only a one-character input is changed, by XOR with 10; every other input comes back as its
     * plain char array.
     */
    private static char[] scramble(String sourceString) {
        final char[] source = sourceString.toCharArray();
        if (source.length == 1) {
            source[0] ^= 10;
        }
        return source;
    }

}
