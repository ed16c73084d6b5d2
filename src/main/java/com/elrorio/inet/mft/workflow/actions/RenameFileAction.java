package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class RenameFileAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private static final String[] messages = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };

    private String file;
    private String destinationFile;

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

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        File destination = new File(this.destinationFile);

        if (!source.renameTo(destination)) {
            throw new IOException(messages[1] + source.getAbsolutePath());
        } else {
            resultMessage = messages[2] + source.getAbsolutePath() + messages[0];
        }
    }
    private static char[] scramble(String val) {
        char[] data = val.toCharArray();
        if (data.length == 1) data[0] ^= '\u000F';
        return data;
    }

    // Restores a string constant stored in XOR-scrambled form.
    private static String unscramble(char[] data) {
        for (int i = 0, len = data.length; i < len; i++)  data[i] ^= (char) (i % 5 == 0 ? 'k' : i % 5 == 1 ? '\\' : i % 5 == 2 ? 'g' : i % 5 == 3 ? '\\' : '\u000F');
        return new String(data).intern();
    }
}
