/*
 * Moves one file into a destination directory with FileCopier.move and records a message built
 * around the file's absolute path. setFile and setDestinationDirectory both run
 * Assert.isValidString before storing. If execute runs before either setter, new File(null) throws
 * a NullPointerException. The message texts and labels are built when the class loads, through
 * scramble and unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction extends AbstractAction {
    private final static String DESCRIPTION = unscramble(scramble(""));
    /**
     * The source is described as a FileField and the destination as a DirectoryField, both built
     * with true, plus the shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS
            = new PropertyDescriptor[]{
                    new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
                    new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                    LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    private String file;
    private String destinationDirectory;


    public String getFile() {
        return file;
    }

    public void setFile(String fileName) {
        Assert.isValidString(fileName);

        file = fileName;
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
        File srcFile = new File(file);
        File destinationDir = new File(destinationDirectory);
        FileCopier copier = new FileCopier();

        // The source is passed as a File and the destination as a directory File. Any failure
        // propagates, and resultMessage is not set.
        copier.move(srcFile, destinationDir);

        // strings[1] comes before the path and strings[0] after it, the reverse of the array
        // order.
        resultMessage = strings[1] + srcFile.getAbsolutePath() + strings[0];
    }

    private final static String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};
    /**
     * Only a one-character input is XORed with 45; other inputs are returned as copied char
     * arrays.
     */
    private static char[] scramble(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1){
			ac[0] ^= 45;
		}
        return ac;
    }
    /**
     * XORs each char in place with a key picked by position modulo 5; for example, position 6 uses
     * 'W'. The result is interned.
     */
    private static String unscramble (char ac[]) {
        int i = ac.length;
		for (int j = 0; j < i; j++) {
            char ac1[] = ac;
            int k = j;
            char c = ac1[k];
            char c1;
            switch (j % 5) {
            case 0:
                c1 = '\006';
                break;

            case 1:
                c1 = 'W';
                break;

            case 2:
                c1 = ']';
                break;

            case 3:
                c1 = '_';
                break;

            default:
                c1 = '-';
                break;
            }
            ac1[k] = (char)(c ^ c1);
        }

		String s = new String(ac);
        return s.intern();
    }
}
