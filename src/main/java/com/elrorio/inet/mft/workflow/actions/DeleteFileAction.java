/*
 * Deletes one configured file, throwing an IOException that names its absolute path when
 * File.delete reports false; on success resultMessage is built around that path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

/**
 * Represent a Delete File Action.
 */
public class DeleteFileAction extends AbstractAction {

    private static final String DESCRIPTION = scramble(unscramble(""));
    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(scramble(unscramble("")), true, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;

    private static final java.lang.String messages[] = new java.lang.String[]{
            scramble(unscramble("")),
            scramble(unscramble("")),
            scramble(unscramble(""))
    };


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
        // The path is checked through Assert.isValidString before it is stored; execute relies on
        // file having been set.
        Assert.isValidString(file);

        this.file = file;
    }

    /**
     * Deletes a file
     */
    protected void execute()
            throws Exception {
        File f = new File(file);
        // File.delete returns false both for a missing file and for one it could not remove;
        // either case throws here and leaves resultMessage unchanged.
        if (!f.delete()) {
            throw new IOException(messages[2] + f.getAbsolutePath());
        }

        resultMessage = messages[0] + f.getAbsolutePath() + messages[1];
    }

    /**
     * Copies the literal and XORs a lone character with the value scramble applies where i % 5 is
     * 4.
     */
    private static char[] unscramble(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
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
            // Index i takes its key from i % 5, so indexes 1 and 6 share one value; the input
            // array is rewritten and its interned String returned.
            chars[i] = (char) (current ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x3c :
                    0x6c : 0x22 : 0x79 : 0x48));
        }

        return new String(buffer).intern();
    }
}
