/*
 * Creates one directory on an FTP server as a workflow step. execute gets a client from the
 * inherited createFtp, connects, asks it to make remoteDirectory and builds a result message
 * around the directory name. The finally block disconnects and closes the client's debug stream
 * whether or not those steps succeed. The descriptor array lists the settable properties, ending
 * with the inherited LOG_ACTION_DESCRIPTOR.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpCreateDirectoryAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * execute places remoteDirectory between element 1 and element 0, in that order.
     */
    private static final String[] strings;

    private String remoteDirectory;

    static {
        String[] values = new String[2];
        DESCRIPTION = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        strings = values;

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                LOG_ACTION_DESCRIPTOR
        };
    }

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
        // The check comes before the assignment, so if Assert.isValidString throws, the old
        // directory is kept.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient ftp = createFtp();

        try {
            // connect sits inside the try, so even a failed connection reaches disconnect and the
            // stream close.
            ftp.connect();
            ftp.makeDir(remoteDirectory);
            // Set only when makeDir returns normally.
            resultMessage = strings[1] + remoteDirectory + strings[0];
        } finally {
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        // Leaves the input untouched unless it has exactly one char, which is XORed with 0x20.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    /**
     * Position i is XORed with 67, 83, 72, 16 or 32 according to i % 5. A one-char value gets 0x20
     * and then 67, a net XOR of 99.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
