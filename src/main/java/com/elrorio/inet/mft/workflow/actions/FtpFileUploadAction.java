/*
 * Uploads a local file into a remote FTP directory as a workflow action, set up through setters
 * that the descriptor table lists. execute wraps the whole sequence in the retry loop: connect,
 * change into remoteDirectory, set the transfer mode, upload, optionally verify, and build the
 * message. A failure at any step starts a fresh attempt. Attempts after the first try to resume
 * from the size the server already holds, through uploadFile. checkIntegrity verifies only when
 * asked to and when the server reports the needed feature. Every attempt ends with a disconnect,
 * and the debug stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpFileUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decrypt(prepare(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), true, new PasswordField()),
        new PropertyDescriptor(decrypt(prepare("")), true, new BooleanField(true)),
        new PropertyDescriptor(decrypt(prepare("")), true, new FileField()),
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), false, new ChoiceField(new String[]{decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))})),
        new PropertyDescriptor(decrypt(prepare("")), true, new BooleanField(false)),
        new PropertyDescriptor(decrypt(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(decrypt(prepare("")), true, new IntegerField(60)),
        new PropertyDescriptor(decrypt(prepare("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * strings[0] names the server feature checked before verifying; strings[2] and strings[1] wrap
     * localFile in resultMessage.
     */
    private static final String[] strings = {decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))};

    private String localFile;
    /**
     * Target directory on the server; the upload, the resume size lookup and the checksum all work
     * on the local file's name inside it.
     */
    private String remoteDirectory;
    private boolean performChecksum;
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute()
            throws Exception {
        FtpClient ftp = createFtp();

        try {
            // Attempt loop of retryLimit + 1 passes; a pass that gets through every step breaks
            // out, and any step that throws lands in the catch.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    ftp.connect();
                    // Each attempt reconnects and re-enters remoteDirectory, because the previous
                    // attempt ended with a disconnect.
                    ftp.changeDirectory(remoteDirectory);

                    initTransferMode(ftp);

                    File local = new File(localFile);
                    // The attempt index chooses between a full upload (i = 0) and a resume.
                    uploadFile(ftp, local, i);

                    checkIntegrity(ftp, local);

                    resultMessage = strings[2]
                            + localFile
                            + strings[1];
                    // break still runs the inner finally, so the client is disconnected after a
                    // successful pass as well.
                    break;
                } catch (Exception e) {
                    // Only the last failure escapes; with retryLimit 3, three failed passes are
                    // dropped after their waits and the fourth pass may still succeed.
                    if (i >= retryLimit) {
                        throw e;
                    }
                    // An interrupted wait is swallowed, and the next attempt starts at once.
                    try {
                        Thread.sleep(retryInterval * 1000);
                    } catch (InterruptedException ignored) {
                    }
                } finally {
                    ftp.disconnect();
                }
            }
        } finally {
            // Closed once, after the loop finishes normally or rethrows the final failure.
            IOTools.close(ftp.getDebugStream());
        }
    }

    private void uploadFile(FtpClient ftp, File local, int i)
            throws FtpException {
        // On a retry, resume from what the server already holds: if the remote file has 2048
        // bytes, the upload continues from there; if getFilesize or resumeUpload throws, the catch
        // falls back to a full upload.
        if (i > 0) {
            try {
                ftp.resumeUpload(local, ftp.getFilesize(local.getName()));
            } catch (Exception e) {
                ftp.upload(local);
            }
        } else {
            ftp.upload(local);
        }

        // The event fires only after the upload call returns, carrying the local file's path, name
        // and size.
        fireExternalFileUploaded(local.getAbsolutePath(), local.getName(), local.length());
    }

    private void checkIntegrity(FtpClient ftp, File local)
            throws FtpException {
        // Verification is skipped silently when performChecksum is false or the server does not
        // report the feature named by strings[0]; an exception from verifyChecksum reaches execute
        // and counts as a failed attempt.
        if (performChecksum && ftp.isFeatureSupported(strings[0])) {
            // The remote side is the file of the same name in the current remote directory, which
            // is remoteDirectory after the changeDirectory call.
            ftp.verifyChecksum(local, local.getName());
        }
    }

    /**
     * Copies the literal into a fresh char array; a one-character literal gets one extra XOR with
     * the fixed mask before decrypt runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // single-character strings carry an extra mask
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * returns the interned string.
     */
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
