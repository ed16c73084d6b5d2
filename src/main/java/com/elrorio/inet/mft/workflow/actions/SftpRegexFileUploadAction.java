/*
 * Uploads each file in a local directory whose name matches a regular expression to a remote
 * directory over SFTP, repeating the whole session up to retryLimit extra times after a failure.
 * execute builds the file list once through listFiles. Each attempt then connects, applies the
 * transfer mode, changes into remoteDirectory and drains the list from its end through uploadFile.
 * A file leaves the shared list only after its upload returns, so a later attempt carries on with
 * the files still pending. DESCRIPTORS, DESCRIPTION and the result strings are all built by
 * scramble and unscramble when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.message.InetException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SftpRegexFileUploadAction extends AbstractSshAction {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 0xffff, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(
                    new String[] {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))
                    })),
            new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0,
                        9)),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR
                    };
    /**
     * Assigned in the static block below, together with the two result-message pieces in strings.
     */
    private static final String DESCRIPTION;


    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Number of extra attempts after the first; 0 means a single attempt.
     */
    private int retryLimit;


    //~ Methods --------------------------------------------------------------------------------------------------------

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
        // The client is created once and reused by every attempt; only the connection is opened
        // and closed per attempt.
        FileTransferClient sftp = createSftp();
        // Listed before the retry loop, so a missing local directory fails at once without any
        // retry.
        List files = listFiles();
        try {
            int retry = 0;
            // retry runs from 0 to retryLimit inclusive: with retryLimit 2 the loop makes at most
            // three attempts, and a failure on retry 2 is rethrown.
            while (retry <= retryLimit) {
                try {
                    sftp.connect();
                    initTransferMode(sftp);
                    sftp.changeDirectory(remoteDirectory);
                    while (!files.isEmpty()) {
                        // Taking the last element keeps each removal at the end of the list; a
                        // file that fails to upload stays in the list for the next attempt.
                        File file = (File)files.get(files.size() - 1);
                        uploadFile(sftp, file, retry);
                        files.remove(files.size() - 1);
                        // A set skipFlag stops the remaining uploads, but the result message below
                        // is still set.
                        if (AbstractRemoteAction.skipFlag != 0)
                            break;
                    }
                    resultMessage = strings[0] + regularExpression + strings[1];
                    return;
                } catch (Exception ex) {
                    // The last permitted attempt passes its exception to the caller; earlier
                    // attempts wait and loop again.
                    if (retry >= retryLimit) {
                        throw ex;
                    }
                    try {
                        // retryInterval is treated as seconds and converted to milliseconds for
                        // Thread.sleep; an interrupt only ends the wait early.
                        Thread.sleep(retryInterval * 1000);
                    } catch (InterruptedException ignored) {
                    }
                } finally {
                    // Runs on success, on failure and on the return above, so each attempt closes
                    // its own connection before the next connect.
                    sftp.disconnect();
                }
                retry++;
                if (AbstractRemoteAction.skipFlag != 0)
                    return;
            }
        } finally {
            // The log stream is closed once, after all attempts, whatever the outcome.
            IOTools.close(sftp.getLogStream());
        }

    }

    /**
     * Throws FileNotFoundException when localDirectory is absent and keeps only entries accepted
     * by a FileRegexFilter built from regularExpression. The result is copied into an ArrayList
     * because Arrays.asList is fixed-size and would reject the removals made in execute.
     */
    private List listFiles() throws Exception {
        File localDir = new File(localDirectory);
        if (!localDir.exists()) {
            throw new FileNotFoundException(localDirectory);
        }
        File[] files = localDir.listFiles(new FileRegexFilter(createRegex(regularExpression)));
        return new ArrayList(Arrays.asList(files));
    }

    static {
        // Result-message pieces; execute places regularExpression between entries 0 and 1.
        String[] decoded = new String[2];

        DESCRIPTION = unscramble(scramble(""));

        decoded[0] = unscramble(scramble(""));

        decoded[1] = unscramble(scramble(""));

        strings = decoded;
    }

    /**
     * On the first attempt the file is sent whole. On a retry it is sent from the offset that
     * getLongProperty returns for the file's name, and if that fails for any reason it is sent
     * whole instead. The upload event fires only after an upload call returns, carrying the
     * absolute path, the name and the length.
     */
    private void uploadFile(FileTransferClient sftp, File file, int retry) throws InetException {
        if (retry > 0) {
            try {
                sftp.uploadEntryAt(file, sftp.getLongProperty(file.getName()));
            } catch (Exception ignored) {
                sftp.uploadEntry(file);
                if (AbstractRemoteAction.skipFlag != 0)
                    sftp.uploadEntry(file);
            }
        } else {
            sftp.uploadEntry(file);
        }
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());

    }
    private static final String[] strings;

    /**
     * Returns the characters of str and XORs the character with 25 only when str has exactly one
     * character; other lengths are returned unchanged.
     */
    private static char[] scramble(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 25);
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unscramble(char[] chars) {
        // Each character is XORed in place with one of five fixed keys chosen by its index modulo
        // 5, so the key pattern repeats every five characters. The result is interned.
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 25 : 26 : 83 : 65 : 23));

        return (new String(chars)).intern();
    }

}
