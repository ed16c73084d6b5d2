/*
 * Creates one directory on a remote server over SFTP. execute obtains a client from createSftp,
 * connects, asks it to create remoteDirectory, and records a result message. Unlike the SCP
 * actions, it makes a single attempt with no retry. The finally block disconnects and closes the
 * client's log stream whether or not connect or createDirectory throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpCreateDirectoryAction
        extends AbstractSshAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            LOG_ACTION_DESCRIPTOR, 
    };

    private String remoteDirectory;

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
        // A path that fails the validity check is rejected before it is stored, so execute only
        // ever sends a previously accepted value.
        Assert.isValidString(remoteDirectory);

        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute()
            throws Exception {

        FileTransferClient client = createSftp();

        try {
            client.connect();

            client.createDirectory(remoteDirectory);
            // This is set only when createDirectory returns normally; any failure propagates with
            // resultMessage unchanged.
            resultMessage = decodedStrings[1] + remoteDirectory + decodedStrings[0];
        }
        finally {
            // These steps run even if connect itself threw, so disconnect must tolerate a client
            // that never connected. The log stream is closed after disconnect.
            client.disconnect();
            IOTools.close(client.getLogStream());
        }
    }

    private static final String[] decodedStrings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble(""))
    };


    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        int offset = 0;
        if (chars.length == 1)
            chars[offset] ^= 86;
        return chars;
    }

    // XOR-decodes the encoded string constants with a five-char key
    private static String unscramble(char[] sArray) {
        for (int i = 0, length = sArray.length; i < length; i++) {
            sArray[i] ^= ((i % 5) == 0) ? 15 : ((i % 5) == 1) ? 68 : ((i % 5) == 2) ? 61 : ((i % 5) == 3) ? 117 : 86;
        }
        return new String(sArray).intern();
    }

}
