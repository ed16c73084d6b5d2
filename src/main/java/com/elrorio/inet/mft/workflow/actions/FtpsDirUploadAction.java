/*
 * Uploads a local directory tree to an FTPS server as a workflow action. execute builds a
 * connection with createFtps and retries only the connect step, waiting retryInterval seconds
 * between tries. It then changes to remoteDirectory and hands the whole tree to uploadDir, passing
 * along the retry settings and performChecksum. The static DESCRIPTORS table lists the
 * configurable properties that the bean-style getters and setters back. All text constants are
 * built at class load by passing each literal through scramble and then unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsDirUploadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    /**
     * Each entry pairs a property name with a required flag and, where given, an editor type; the
     * inherited LOG_ACTION_DESCRIPTOR is appended last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)), new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))})), new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))})), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)), new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)), new PropertyDescriptor(unscramble(scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    private int retryLimit;
    /**
     * Prefix and suffix placed around localDirectory to build resultMessage after a successful
     * upload.
     */
    private static final String[] encodedStrings = new String[]{unscramble(scramble("")), unscramble(scramble(""))};

    @Override
    protected void execute() throws Exception {
        ConnectionSettings ftps = this.createFtps();
        // Counts failed connects; with retryLimit 2, connect is tried at retry 0, 1 and 2, three
        // times at most.
        int retry = 0;

        while (retry <= this.retryLimit) {
            try {
                ftps.connect();
            } catch (Exception ex) {
                // On the last allowed attempt, the half-open connection is closed and the original
                // exception propagates instead of waiting again.
                if (retry >= this.retryLimit) {
                    ftps.disconnect();
                    throw ex;
                }

                // retryInterval is in seconds, so it is scaled to milliseconds; an interrupt here
                // leaves execute as InterruptedException.
                Thread.sleep(this.retryInterval * 1000);
                ++retry;
                // A nonzero shared skipFlag ends the retry loop early, after which execute goes on
                // to the upload steps below.
                if (AbstractRemoteAction.skipFlag != 0) {
                    break;
                }
                continue;
            }
            // Reached only when connect returned without throwing.
            break;
        }

        try {
            ftps.setDir(this.remoteDirectory);
            // The transfer itself is not repeated here; retryLimit, retryInterval and
            // performChecksum are passed on to uploadDir along with a null last argument.
            ftps.uploadDir(new File(this.localDirectory), this.retryLimit, this.retryInterval, this.performChecksum, null);
            this.resultMessage = encodedStrings[0] + this.localDirectory + encodedStrings[1];
        } finally {
            // Runs whether the upload succeeds or throws, so the session is closed and the debug
            // stream released in both cases.
            ftps.disconnect();
            IOTools.close(ftps.getDebugStream());
        }

    }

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
        return this.localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return this.performChecksum;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    /**
     * XORs the character only when the string has exactly one; longer strings pass through
     * unchanged, and unscramble applies its key afterward.
     */
    private static char[] scramble(String sourceString) {
        char[] encodeArr = sourceString.toCharArray();
        if (encodeArr.length == 1) {
            encodeArr[0] ^= 57;
        }

        return encodeArr;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String unscramble(char[] cArray) {
        // Decodes in place, overwriting the caller's array; scramble hands over the array it got
        // from toCharArray.
        char[] encodeArr = cArray;
        int encodeArrLen = cArray.length;

        for (int i = 0; encodeArrLen > i; ++i) {
            char current = encodeArr[i];
            int key;
            switch(i % 5) {
            case 0:
                key = 17;
                break;
            case 1:
                key = 50;
                break;
            case 2:
                key = 47;
                break;
            case 3:
                key = 100;
                break;
            default:
                key = 57;
            }

            encodeArr[i] = (char)(current ^ key);
        }

        // Interning makes equal decoded strings share one instance.
        return (new String(encodeArr)).intern();
    }
}
