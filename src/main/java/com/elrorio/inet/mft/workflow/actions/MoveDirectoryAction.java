/*
 * Moves a source directory to a destination directory through FileCopier.move, then records a
 * message built around the source's absolute path. Both paths are set through setters that
 * validate them with Assert.isValidString. execute expects both to be set first: a path left null
 * makes new File(null) throw a NullPointerException. Any exception from the move propagates and
 * leaves resultMessage unchanged.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class MoveDirectoryAction extends AbstractAction {
    private final static String DESCRIPTION = unscramble(scramble(""));
    /**
     * Both directory entries are DirectoryField instances built with true, followed by the shared
     * log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS
            = new PropertyDescriptor[]{
                    new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                    new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                    LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    private String directory;
    private String destinationDirectory;

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);

        this.directory = directory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String dirPath) {
        Assert.isValidString(dirPath);

        destinationDirectory = dirPath;
    }

    @Override
    protected void execute() throws Exception {
        File srcDir = new File(directory);
        File destinationDir = new File(destinationDirectory);
        FileCopier copier = new FileCopier();

        // What move does with existing targets and partial failures is left to FileCopier. Its
        // exceptions reach the caller of execute.
        copier.move(srcDir, destinationDir);

        // The prefix is strings[1] and the suffix is strings[0], the reverse of the array order.
        resultMessage = strings[1] + srcDir.getAbsolutePath() + strings[0];
    }

    private final static String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};
    /**
     * Only a one-character input is XORed with 96; inputs of other lengths are returned as copied
     * char arrays.
     */
    private static char[] scramble(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
			ac[0] ^= 96;

		return ac;
    }

    /**
     * XORs each char in place with a key picked by position modulo 5; for example, position 5
     * wraps back to 'l'. The result is interned.
     */
    private static String unscramble(char ac[]) {
        int i = ac.length;
		for (int j = 0; j < i; j++) {
            char ac1[] = ac;
            int k = j;
            char c = ac1[k];
            char c1;
            switch (j % 5) {
            case 0:
                c1 = 'l';
                break;

            case 1:
                c1 = 'Q';
                break;

            case 2:
                c1 = '5';
                break;

            case 3:
                c1 = '3';
                break;

            default:
                c1 = '`';
                break;
            }
            ac1[k] = (char)(c ^ c1);
        }

		String s = new String(ac);
        return s.intern();
    }
}
