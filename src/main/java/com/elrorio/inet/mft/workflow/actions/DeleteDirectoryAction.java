/*
 * Deletes a configured local directory, or only what it holds, through a FileCopier, then reports
 * the absolute path in resultMessage. execute reads the properties stored by the setters: a
 * positive age turns on the copier's age filter before any deletion, and the delete choice picks
 * the branch.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

/**
 * Represent a Delete Directory Action.
 */
public class DeleteDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = scramble(unscramble(""));
    private static final String CONTENTS = scramble(unscramble(""));
    private static final String DIRECTORY_AND_CONTENTS = scramble(unscramble(""));
    /**
     * The choice field lists DIRECTORY_AND_CONTENTS and CONTENTS, the same constants execute
     * compares delete against, so both places must change together.
     */
    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(scramble(unscramble("")), true, new DirectoryField()),
            new PropertyDescriptor(scramble(unscramble("")), true, new ChoiceField(new String[]{DIRECTORY_AND_CONTENTS, CONTENTS})),
            new PropertyDescriptor(scramble(unscramble("")), false, new IntegerField(0, 0, 65535, 1)),
            LOG_ACTION_DESCRIPTOR
    };

    private String directory;
    private String delete;
    private int deleteFilesOlderThan;

    private static final String messages[] = new String[]{
            scramble(unscramble("")),
            scramble(unscramble(""))
    };


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public int getDeleteFilesOlderThan() {
        return deleteFilesOlderThan;
    }

    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    /**
     * Deletes the directory
     */
    protected void execute()
            throws Exception {
        File dir = new File(directory);

        final FileCopier fileCopier = new FileCopier();
        // A zero or negative age leaves the filter off, so age does not limit what is removed; 30,
        // for example, enables the filter with a max age of 30.
        if (this.deleteFilesOlderThan > 0) {
            fileCopier.setAgeFilterEnabled(true);
            fileCopier.setMaxAge(this.deleteFilesOlderThan);
        }

        // delete must be set before execute runs; any value other than DIRECTORY_AND_CONTENTS,
        // CONTENTS included, takes the contents-only branch.
        if (delete.equals(DIRECTORY_AND_CONTENTS)) {
            fileCopier.delete(dir);
            if (AbstractRemoteAction.skipFlag != 0) {
                fileCopier.deleteContents(dir);
            }
        } else {
            fileCopier.deleteContents(dir);
        }

        // The message wraps the absolute path, so a relative setting is reported resolved against
        // the working directory.
        resultMessage = messages[0] + dir.getAbsolutePath() + messages[1];
    }

    /**
     * Copies the literal into a new char array and, for a single-character literal, XORs that
     * character with the value scramble uses where i % 5 is 4.
     */
    private static char[] unscramble(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String scramble(char chars[]) {
        int limit;
        int length = (chars).length;
        char buffer[] = chars;
        char current;
        for (int i = 0; (limit = length) > i; i++) {
            current = (buffer)[i];
            // The key repeats every five positions, so index 7 gets the same value as index 2; the
            // array is changed in place and the interned String built from it is returned.
            chars[i] = (char) (current ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x42 :
                    0x1d : 7 : 0x51 : 0x6a));
        }

        return new String(buffer).intern();
    }
}
