/*
 * Deletes files on an FTP server as a workflow step. execute connects through the inherited
 * createFtp and changes into remoteDirectory if one is given. Depending on regularExpression, it
 * then either hands fileName to deleteMatchingFiles as a pattern or deletes the single file named
 * fileName with deleteFile. Each path writes its own result message built around fileName. The
 * finally block disconnects and closes the debug stream on every exit, including the early return.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * execute builds the pattern message from elements 0 and 3 and the single-file message from
     * elements 2 and 1.
     */
    private static final String[] strings;

    private String fileName;
    private String remoteDirectory;
    /**
     * Defaults to false, so fileName is passed to deleteFile as a plain name unless
     * setRegularExpression(true) is called.
     */
    private boolean regularExpression;

    static {
        String[] values = new String[4];
        DESCRIPTION = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        values[2] = unscramble(scramble(""));
        values[3] = unscramble(scramble(""));
        strings = values;

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), false),
                new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)),
                new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient ftp = createFtp();

        try {
            ftp.connect();

            // When StringTools.isValidString rejects remoteDirectory, no setDir is sent and
            // fileName applies to whatever directory connect left the client in.
            if (StringTools.isValidString(remoteDirectory)) {
                ftp.setDir(remoteDirectory);
            }
            if (regularExpression) {
                // fileName goes to deleteMatchingFiles unchanged; how it is matched is decided
                // inside FtpClient.
                ftp.deleteMatchingFiles(fileName);
                resultMessage = strings[0] + fileName + strings[3];
                // With skipFlag zero this return ends the method and the finally block still runs.
                // With a non-zero flag, execution falls through to deleteFile with the same
                // fileName, and that call replaces the message.
                if (AbstractRemoteAction.skipFlag == 0) {
                    return;
                }
            }

            ftp.deleteFile(fileName);
            // Set only when deleteFile returns normally, replacing any message written above.
            resultMessage = strings[2] + fileName + strings[1];
        } finally {
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        // Leaves the input untouched unless it has exactly one char, which is XORed with 0x4c.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    /**
     * Position i is XORed with 77, 123, 74, 6 or 76 according to i % 5. A one-char value gets 0x4c
     * and then 77, a net XOR of 1. The interned result lets equal constants share one instance.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
