/*
 * Uploads a local directory tree into a remote FTP directory as one workflow action, set up
 * through setters that the static descriptor table lists. execute creates the client with
 * createFtp and retries only the connect, up to retryLimit extra times with retryInterval seconds
 * between tries. It then changes into remoteDirectory, sets the transfer mode and uploads the
 * whole local directory, passing the retry settings on. The connection and the debug stream are
 * released in a finally block, and on success resultMessage names the local directory.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decrypt(prepare(""));
    /**
     * Same static array instance for every call to getPropertyDescriptors; the inherited
     * LOG_ACTION_DESCRIPTOR comes last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), true, new PasswordField()),
        new PropertyDescriptor(decrypt(prepare("")), true, new BooleanField(true)),
        new PropertyDescriptor(decrypt(prepare("")), true, new DirectoryField()),
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), false, new ChoiceField(new String[]{decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))})),
        new PropertyDescriptor(decrypt(prepare("")), true, new BooleanField(false)),
        new PropertyDescriptor(decrypt(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(decrypt(prepare("")), true, new IntegerField(60)),
        new PropertyDescriptor(decrypt(prepare("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Pieces of resultMessage: index 1 goes before the local directory and index 0 after it.
     */
    private static final String[] strings = {decrypt(prepare("")), decrypt(prepare(""))};

    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Extra connect attempts after the first; 0 gives a single try, and the value is also handed
     * to uploadDirectory.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    @Override
    protected void execute()
        throws Exception {
        FtpClient ftp = createFtp();

        // Up to retryLimit + 1 connect tries; with retryLimit 1 there are at most two, and a
        // successful connect breaks out at once.
        for (int i = 0; i <= retryLimit; i++) {
            try {
                ftp.connect();
                break;
            } catch (Exception e) {
                // The final failure disconnects here before rethrowing, since the try/finally that
                // also disconnects comes after the loop.
                if (i >= retryLimit) {
                    ftp.disconnect();
                    throw e;
                }
                // Seconds converted to milliseconds, so a retryInterval of 3 sleeps 3000 ms; an
                // interrupt here ends execute with the exception.
                Thread.sleep(retryInterval * 1000);
            }
        }

        try {
            // Entering remoteDirectory first makes it the upload target; if this throws, the
            // finally block still disconnects.
            ftp.changeDirectory(remoteDirectory);
            initTransferMode(ftp);
            // The retry settings are passed through for the transfer itself, and the last argument
            // is given as null.
            ftp.uploadDirectory(new File(localDirectory),
                    retryLimit,
                    retryInterval,
                    performChecksum,
                    null);

            resultMessage = strings[1]
                    + localDirectory
                    + strings[0];
        } finally {
            // Reached on success and after any exception in the transfer block, so cleanup happens
            // either way.
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * Copies the literal into a new char array; only one-character literals get the extra XOR mask
     * before decrypt.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // single-character strings carry an extra mask
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key that repeats every five positions, and the
     * interned string is returned.
     */
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
