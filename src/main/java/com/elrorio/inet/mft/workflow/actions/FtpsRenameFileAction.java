/*
 * Renames one file inside a remote FTPS directory in a single attempt, with no retry. execute
 * connects, changes to remoteDirectory, calls renameFile with remoteFile and destinationFile, and
 * then builds the result message. Its finally block disconnects and closes the connection whether
 * or not the rename succeeded. Each setter passes its value to Assert.isValidString before storing
 * it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsRenameFileAction extends AbstractFtpsAction {
    /**
     * Index 0 goes before remoteFile, index 2 between remoteFile and remoteDirectory, and index 1
     * at the end of the result message.
     */
    private static final String[] stringTable;

    static {
        String[] table;
        table = new String[3];
        DESCRIPTION = unscramble(scramble(""));
        table[0] = unscramble(scramble(""));
        table[1] = unscramble(scramble(""));
        table[2] = unscramble(scramble(""));
        stringTable = table;
    }

    private static final String DESCRIPTION;
    /**
     * Property metadata for the editor, ending with the shared LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{
                    unscramble(scramble("")),
                    unscramble(scramble("")),
                    unscramble(scramble(""))})
            ),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            LOG_ACTION_DESCRIPTOR
    };

    private String remoteDirectory;
    private String remoteFile;
    private String destinationFile;

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // The check runs before assignment, so if it throws, the field keeps its previous value.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        Assert.isValidString(remoteFile);
        this.remoteFile = remoteFile;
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
        ConnectionSettings sftp = createFtps();

        try {
            sftp.connect();
            // The directory change comes before the rename, so both names are passed to renameFile
            // with that working directory already set.
            sftp.setDir(remoteDirectory);
            sftp.renameFile(remoteFile, destinationFile);
            String resultMessageTemplate = stringTable[0];
            // Built only when renameFile returns normally; an exception leaves resultMessage
            // untouched.
            resultMessage = resultMessageTemplate + remoteFile + stringTable[2] +
                    remoteDirectory + stringTable[1];
        } finally {
            // Both disconnect and close run even when connect or setDir throws.
            sftp.disconnect();
            IOTools.close(sftp.getConnection());
        }
    }

    /**
     * Only a one-character input is XORed with 96; any other length is returned unchanged.
     */
    private static char[] scramble(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 96;
        }
        return charArray;
    }

    /**
     * XORs each character in place with one of five constants chosen by index modulo 5, and
     * interns the resulting string.
     */
    private static String unscramble(char[] charArray) {
        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            switch (i % 5) {
                case 1:
                    charArray[i] ^= '0';
                    break;
                case 2:
                    charArray[i] ^= 'L';
                    break;
                case 3:
                    charArray[i] ^= '7';
                    break;
                case 4:
                    charArray[i] ^= 96;
                    break;
                case 0:
                    charArray[i] ^= '$';
                    break;
            }
        }
        return String.valueOf(charArray).intern();
    }
}
