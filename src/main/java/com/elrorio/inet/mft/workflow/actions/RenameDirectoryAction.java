/*
 * Renames or moves a directory with one File.renameTo call and turns a false result into an
 * IOException that names the source's absolute path. Both paths go through Assert.isValidString in
 * their setters, so both must be set before execute runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class RenameDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };
    private static final String[] messages = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };

    private String directory;
    private String destination;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(directory);
        // The local variable shadows the field, which is why the field is read through this.
        File destination = new File(this.destination);

        // renameTo reports failure only through its boolean and gives no reason; it can fail, for
        // example, when the target lies on another file system or, on some platforms, already
        // exists.
        if (!source.renameTo(destination)) {
            throw new IOException(messages[0] + source.getAbsolutePath());
        } else {
            // The success message is built only from the source path, placed between entries 2 and
            // 1.
            resultMessage = messages[2] + source.getAbsolutePath() + messages[1];
        }
    }
    private static char[] scramble(String val) {
        char[] data = val.toCharArray();
        if (data.length == 1) data[0] ^= '0';
        return data;
    }

    // Restores a string constant stored in XOR-scrambled form.
    private static String unscramble(char[] data) {
        for (int i = 0, len = data.length; i < len; i++)  data[i] ^= (char) (i % 5 == 0 ? '\u0015' : i % 5 == 1 ? 'v' : i % 5 == 2 ? '1' : i % 5 == 3 ? '$' : '0');
        return new String(data).intern();
    }
}
