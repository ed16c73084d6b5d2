/*
 * Uploads every file in a local directory whose name matches a regular expression to a remote FTPS
 * directory, retrying up to retryLimit extra times. listFiles builds the file list once, before
 * any connection. Each attempt then connects, changes the remote directory, sets the transfer mode
 * and drains the list from the end through uploadFile and checkIntegrity, removing a file only
 * when both return. Because the list outlives the attempts, a retry continues with the files not
 * yet sent, and the connection is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FtpsRegexFileUploadAction extends AbstractFtpsAction {
    /**
     * Index 0 is the feature name checked before checksum verification; index 2 goes before and
     * index 1 after the regular expression in the result message.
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
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]
                    {
                            unscramble(scramble("")),
                            unscramble(scramble("")),
                            unscramble(scramble(""))})
            ),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{
                    unscramble(scramble("")),
                    unscramble(scramble("")),
                    unscramble(scramble(""))})
            ),
            new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)),
            new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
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

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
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
    protected void execute() throws Exception {
        // When nonzero, one file is sent per attempt and the retry loop ends after the first
        // attempt that does not rethrow.
        int skipped = AbstractRemoteAction.skipFlag;
        ConnectionSettings sftp = createFtps();
        // Runs outside the try, so a bad expression or unreadable directory propagates at once
        // with no retry and without reaching the closing finally.
        List list = listFiles();

        try {
            // Attempts run from 0 to retryLimit inclusive, so retryLimit 0 gives exactly one
            // attempt; uploadFile uses i > 0 to try resuming.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    sftp.connect();
                    sftp.setDir(remoteDirectory);
                    setTransferMode(sftp);

                    // Files are processed from the end of the list, and File.listFiles gives no
                    // guaranteed order, so upload order is not sorted.
                    while (!list.isEmpty()) {
                        File file = (File) list.get(list.size() - 1);
                        uploadFile(i, sftp, file);
                        checkIntegrity(sftp, file);
                        // Removed only after upload and checksum succeed, so a failed file is
                        // retried first on the next attempt.
                        list.remove(list.size() - 1);
                        if (skipped != 0) {
                            break;
                        }
                    }

                    String resultMessageTemplate = stringTable[2];
                    // Set only after the list is drained or a skip break occurs; the break then
                    // stops further attempts.
                    resultMessage = resultMessageTemplate + regularExpression + stringTable[1];
                    break;
                } catch (Exception e) {
                    // The final attempt rethrows; earlier ones sleep retryInterval seconds, and an
                    // interrupted sleep just continues to the next attempt.
                    if (i == retryLimit) {
                        throw e;
                    }

                    if (i < retryLimit) {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } finally {
                    // Disconnects after every attempt, so each retry reconnects and repeats the
                    // directory and mode setup.
                    sftp.disconnect();
                }
                if (skipped != 0) {
                    break;
                }
            }
        } finally {
            // Closes the underlying connection once, whether the loop ended normally or by
            // exception.
            IOTools.close(sftp.getConnection());
        }
    }

    /**
     * createRegex compiles the expression and FileRegexFilter selects matching entries. The array
     * is copied into a new ArrayList because Arrays.asList is fixed-size and execute removes
     * elements. If localDirectory is not a readable directory, listFiles returns null and
     * Arrays.asList throws NullPointerException.
     */
    private List listFiles() throws Exception {
        FileRegexFilter regexFilter = new FileRegexFilter(createRegex(regularExpression));
        File[] listFiles = new File(localDirectory).listFiles(regexFilter);
        return new ArrayList(Arrays.asList(listFiles));
    }

    /**
     * On retries, asks the server for the remote size of the same name and resumes from there; any
     * failure falls back to a full upload. The event reports the local file's path, name and
     * length.
     */
    private void uploadFile(int i, ConnectionSettings sftp, File file) throws FtpException {
        if (i > 0) {
            try {
                sftp.resumeUpload(file, sftp.getFilesize(file.getName()));
            } catch (Exception ex) {
                sftp.upload(file);
                if (AbstractRemoteAction.skipFlag != 0) {
                    sftp.upload(file);
                }
            }
        } else {
            sftp.upload(file);
        }
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    /**
     * Checks only when performChecksum is set and the server reports the feature in
     * stringTable[0]; otherwise it is skipped silently.
     */
    private void checkIntegrity(ConnectionSettings sftp, File file) throws FtpException {
        if (performChecksum && sftp.isFeatureSupported(stringTable[0])) {
            sftp.verifyChecksum(file, file.getName());
        }
    }

    /**
     * Only a one-character input is XORed with ','; any other length passes through unchanged.
     */
    private static char[] scramble(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= ',';
        }
        return charArray;
    }

    /**
     * XORs each character in place with one of five constants picked by index modulo 5, then
     * interns the result.
     */
    private static String unscramble(char[] charArray) {
        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            switch (i % 5) {
                case 1:
                    charArray[i] ^= ':';
                    break;
                case 2:
                    charArray[i] ^= '\t';
                    break;
                case 3:
                    charArray[i] ^= '{';
                    break;
                case 4:
                    charArray[i] ^= ',';
                    break;
                case 0:
                    charArray[i] ^= 'z';
                    break;
            }
        }
        return String.valueOf(charArray).intern();
    }
}
