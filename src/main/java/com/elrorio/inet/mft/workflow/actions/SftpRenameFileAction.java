/*
 * Renames one file inside a remote directory over SFTP, using a single connection with no retry.
 * Each setter passes its value through Assert.isValidString before storing it. execute connects,
 * changes into remoteDirectory, renames remoteFile to destinationFile there and builds
 * resultMessage from the file and directory names. The connection and the client's log stream are
 * both closed in the finally block, whether the rename succeeds or fails.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpRenameFileAction extends AbstractSshAction {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 0xffff, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true), LOG_ACTION_DESCRIPTOR
                    };
    /**
     * Assigned in the static block, together with the three message pieces in strings.
     */
    private static final String DESCRIPTION;


    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String remoteDirectory;
    /**
     * Both names are passed to renameFile only after changeDirectory has moved into
     * remoteDirectory.
     */
    private String remoteFile;
    private String destinationFile;


    //~ Methods --------------------------------------------------------------------------------------------------------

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
        FileTransferClient sftp = createSftp();
        try {
            sftp.connect();
            sftp.changeDirectory(remoteDirectory);
            // If the rename throws, resultMessage is left unset and the exception leaves execute
            // after the finally block has run.
            sftp.renameFile(remoteFile, destinationFile);
            // Reports the original name remoteFile, not destinationFile, placed between the pieces
            // together with the directory.
            resultMessage = strings[0] + remoteFile + strings[1] + remoteDirectory + strings[2];
        } finally {
            // Also runs when connect or changeDirectory throws, so the log stream is closed on
            // every path.
            sftp.disconnect();
            IOTools.close(sftp.getLogStream());
        }

    }

    static {
        String[] decoded = new String[3];

        DESCRIPTION = unscramble(scramble(""));

        decoded[0] = unscramble(scramble(""));

        decoded[1] = unscramble(scramble(""));

        decoded[2] = unscramble(scramble(""));

        strings = decoded;
    }
    private static final String[] strings;

    /**
     * XORs the character with 8 only for a one-character string; strings of any other length pass
     * through unchanged.
     */
    private static char[] scramble(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 8);
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unscramble(char[] chars) {
        // XORs each character in place with one of five keys chosen by its index modulo 5, then
        // interns the result so that equal texts share one instance.
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 8 : 62 : 67 : 103 : 106));

        return (new String(chars)).intern();
    }

}
