/*
 * Uploads one local file to a remote FTPS directory as a workflow action. execute repeats connect,
 * change directory, transfer mode, upload and optional checksum up to retryLimit extra times.
 * Every attempt is followed by a disconnect, and failed attempts wait retryInterval seconds before
 * the next one. uploadFile resumes on later attempts from the size the server already holds for
 * that file name, falling back to a full upload if resuming throws. It then reports the file
 * through fireExternalFileUploaded. checkIntegrity verifies the upload only when performChecksum
 * is set and the server reports the feature named by encodedStrings[0].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsFileUploadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)), new PropertyDescriptor(unscramble(scramble("")), true, new FileField()), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))})), new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))})), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)), new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)), new PropertyDescriptor(unscramble(scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    private String localFile;
    private String remoteDirectory;
    private boolean performChecksum;
    private int retryLimit;
    /**
     * Index 0 is the feature name given to isFeatureSupported; indexes 2 and 1 wrap localFile in
     * resultMessage.
     */
    private static final String[] encodedStrings = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};

    @Override
    protected void execute() throws Exception {
        ConnectionSettings ftps = this.createFtps();

        try {
            // With retryLimit 2, up to three attempts run; the third failure is rethrown after its
            // disconnect.
            int retry = 0;

            while (retry <= this.retryLimit) {
                try {
                    ftps.connect();
                    // Repeated on every attempt because each attempt opens a new connection, which
                    // starts outside the target directory.
                    ftps.setDir(this.remoteDirectory);
                    this.setTransferMode(ftps);
                    File e = new File(this.localFile);
                    this.uploadFile(ftps, e, retry);
                    this.checkIntegrity(ftps, e);
                    this.resultMessage = encodedStrings[2] + this.localFile + encodedStrings[1];
                    // The return still runs both finally blocks, so success also disconnects and
                    // closes the debug stream.
                    return;
                } catch (Exception ex) {
                    if (retry == this.retryLimit) {
                        // The final attempt rethrows instead of waiting; the inner finally
                        // disconnects first.
                        throw ex;
                    }

                    if (retry < this.retryLimit) {
                        try {
                            // An interrupt during the wait is swallowed, and the loop moves on to
                            // the next attempt.
                            Thread.sleep(this.retryInterval * 1000);
                        } catch (InterruptedException interrupted) {
                        }
                    }
                } finally {
                    ftps.disconnect();
                }

                ++retry;
                // A nonzero shared skipFlag ends the loop early; execute then returns normally
                // without setting resultMessage.
                if (AbstractRemoteAction.skipFlag != 0) {
                    break;
                }
            }

        } finally {
            // Closed once after all attempts, because the same debug stream is reused by every
            // connect.
            IOTools.close(ftps.getDebugStream());

        }
    }

    private void uploadFile(ConnectionSettings ftps, File src, int retry) throws FtpException {
        // Only attempts after the first try to resume.
        if (retry > 0) {
            try {
                // The offset is the remote size stored under the local file's name in the current
                // remote directory; if 2048 bytes arrived before a failure, the upload resumes at
                // 2048.
                ftps.resumeUpload(src, ftps.getFilesize(src.getName()));
            } catch (Exception ex) {
                // Any failure, including the size lookup, falls back to a full upload.
                ftps.upload(src);
            }
        } else {
            ftps.upload(src);
        }

        // Listeners receive the local file's absolute path, name and length once the transfer
        // returns.
        this.fireExternalFileUploaded(src.getAbsolutePath(), src.getName(), src.length());
    }

    private void checkIntegrity(ConnectionSettings ftps, File src) throws FtpException {
        if (this.performChecksum && ftps.isFeatureSupported(encodedStrings[0])) {
            // Compares the local file with the remote file of the same name in the directory that
            // execute selected.
            ftps.verifyChecksum(src, src.getName());
        }

    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public boolean getPerformChecksum() {
        return this.performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * XORs the character only when the string has exactly one; longer strings pass through
     * unchanged.
     */
    private static char[] scramble(String sourceString) {
        char[] encodeArr = sourceString.toCharArray();
        if (encodeArr.length == 1) {
            encodeArr[0] ^= 74;
        }

        return encodeArr;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String unscramble(char[] cArray) {
        // Overwrites the array passed in; scramble supplies a fresh array from toCharArray.
        char[] encodeArr = cArray;
        int encodeArrLen = cArray.length;

        for (int i = 0; encodeArrLen > i; ++i) {
            char current = encodeArr[i];
            int key;
            switch(i % 5) {
            case 0:
                key = 57;
                break;
            case 1:
                key = 15;
                break;
            case 2:
                key = 118;
                break;
            case 3:
                key = 32;
                break;
            default:
                key = 74;
            }

            encodeArr[i] = (char)(current ^ key);
        }

        // Interning makes equal decoded strings share one instance.
        return (new String(encodeArr)).intern();

    }
}
