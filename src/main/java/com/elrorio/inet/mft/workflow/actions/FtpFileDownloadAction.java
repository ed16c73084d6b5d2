/*
 * Downloads one remote FTP file to a local path as a workflow action, set up through setters that
 * the descriptor table lists. Unlike the directory actions, execute puts the whole sequence inside
 * the retry loop: connect, transfer mode, local directory, download, optional checksum, and
 * message. A failure at any step starts a fresh attempt from a new connect. Attempts after the
 * first try to resume from the bytes already on disk, through downloadFile. checkIntegrity
 * verifies the result only when asked to and when the server reports the needed feature. Each
 * attempt ends with a disconnect, and the debug stream is closed once when the loop ends.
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

public class FtpFileDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decrypt(prepare(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), true, new PasswordField()),
        new PropertyDescriptor(decrypt(prepare("")), true, new BooleanField(true)),
        new PropertyDescriptor(decrypt(prepare("")), true),
        new PropertyDescriptor(decrypt(prepare("")), true, new FileField()),
        new PropertyDescriptor(decrypt(prepare("")), false, new ChoiceField(new String[]{decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))})),
        new PropertyDescriptor(decrypt(prepare("")), true, new BooleanField(false)),
        new PropertyDescriptor(decrypt(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(decrypt(prepare("")), true, new IntegerField(60)),
        new PropertyDescriptor(decrypt(prepare("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * strings[0] names the server feature checked before verifying; strings[2] and strings[1] wrap
     * remoteFile in resultMessage.
     */
    private static final String[] strings = {decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))};

    /**
     * Remote path used as the download and resume source and as the remote side of the checksum
     * comparison.
     */
    private String remoteFile;
    private String localFile;
    private boolean performChecksum;
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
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
            // Attempt loop of retryLimit + 1 passes; only a pass that gets through every step
            // reaches the break.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    ftp.connect();

                    initTransferMode(ftp);

                    File local = new File(localFile);

                    // The download lands in localFile's parent folder under its file name;
                    // getParentFile returns null when localFile has no directory part.
                    ftp.setLocalDirectory(local.getParentFile());

                    // The attempt index chooses between a fresh download (i = 0) and a resume.
                    downloadFile(ftp, local, i);

                    checkIntegrity(ftp, local);

                    resultMessage = strings[2]
                            + remoteFile
                            + strings[1];
                    // break still runs the inner finally, so the client is disconnected after a
                    // successful pass too.
                    break;
                } catch (Exception e) {
                    // Only the last failure escapes; earlier ones are dropped after the wait, so
                    // with retryLimit 3 a fourth pass can still succeed after three failures.
                    if (i >= retryLimit) {
                        throw e;
                    }
                    // An interrupted wait is swallowed, and the next attempt starts at once.
                    try {
                        Thread.sleep(retryInterval * 1000);
                    } catch (InterruptedException ignored) {
                    }
                } finally {
                    // Disconnecting after every pass means each retry reconnects from scratch.
                    ftp.disconnect();
                }
            }
        } finally {
            // The debug stream is closed once, after the loop ends normally or rethrows.
            IOTools.close(ftp.getDebugStream());
        }
    }

    private void downloadFile(FtpClient ftp, File local, int i)
            throws FtpException {
        // On a retry, resume from the local file's current size: if the failed pass left 4096
        // bytes, the download continues at offset 4096; File.length gives 0 for a missing file.
        if (i > 0) {
            try {
                ftp.resumeDownload(remoteFile, local.length());
            } catch (Exception e) {
                // If resuming throws for any reason, fall back to a full download of the file.
                ftp.download(local.getName(), remoteFile);
            }
        } else {
            ftp.download(local.getName(), remoteFile);
        }

        // Fired only after the download call returns, with the local size at that moment.
        fireExternalFileDownloaded(local.getAbsolutePath(), local.getName(), local.length());
    }

    private void checkIntegrity(FtpClient ftp, File local)
            throws FtpException {
        // Skipped silently when performChecksum is false or the server does not report the feature
        // named by strings[0]; an exception from verifyChecksum reaches execute and counts as a
        // failed attempt.
        if (performChecksum && ftp.isFeatureSupported(strings[0])) {
            ftp.verifyChecksum(local, remoteFile);
        }
    }

    /**
     * Copies the literal into a new array; a one-character literal also gets the extra XOR mask
     * before decrypt.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // single-character strings carry an extra mask
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key selected by index modulo 5, then returns the
     * interned string.
     */
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
