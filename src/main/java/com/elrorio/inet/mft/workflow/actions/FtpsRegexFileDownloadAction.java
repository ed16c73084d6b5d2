/*
 * Downloads from an FTPS server every remote file whose listing matches the configured regular
 * expression into a local directory, retrying the whole run up to retryLimit extra times. execute
 * opens the connection from createFtps, changes the remote and local directories, sets the
 * transfer mode, and then drains a work list from its last element. For each entry it calls
 * checkLocalTarget, downloadFile and checkIntegrity, and removes the entry only after all three
 * return. The list is fetched once and kept across attempts, so a retry continues with the entries
 * not yet removed.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.inet.ftp2.DirectoryEntry2;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction {
    /**
     * Message fragments: index 0 is the feature name checked before checksum verification, and
     * indexes 1 and 2 go before and after the regular expression in the result message.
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
    /**
     * Returned by getPropertyDescriptors; each entry pairs a property name with a boolean flag
     * and, where given, a field type for editing, and the array ends with the shared
     * LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{unscramble(scramble("")),
                    unscramble(scramble("")),
                    unscramble(scramble(""))})),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{
                    unscramble(scramble("")),
                    unscramble(scramble("")),
                    unscramble(scramble(""))})),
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
    /**
     * Counts retries after the first attempt: with retryLimit 2 the loop runs attempts 0, 1 and 2,
     * so at most three connections are made.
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
        // Read once into a local; when nonzero, the inner loop stops after one file and the outer
        // loop stops after the first attempt that reaches its end without rethrowing.
        int skipped = AbstractRemoteAction.skipFlag;
        ConnectionSettings sftp = createFtps();
        // Stays null until the first listing succeeds; initFileList only lists when it is null, so
        // later attempts reuse the remaining entries instead of listing again.
        List list = null;

        try {
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    sftp.connect();
                    sftp.setDir(remoteDirectory);
                    sftp.setLocalDir(new File(localDirectory));
                    setTransferMode(sftp);
                    list = initFileList(sftp, list);

                    while (!list.isEmpty()) {
                        // Entries are taken from the end, which for the ArrayList built by
                        // Collections.list makes each removal constant time.
                        DirectoryEntry2 de = (DirectoryEntry2) list.get(list.size() - 1);
                        // The local path is plain string concatenation, so localDirectory must end
                        // with a separator for the file to land inside it.
                        File local = new File(localDirectory + "" + de.getFilename());
                        // Runs before any download, so a name resolving outside localDirectory
                        // throws and counts as a failed attempt.
                        checkLocalTarget(localDirectory, de.getFilename());
                        downloadFile(i, sftp, de, local);
                        checkIntegrity(sftp, local, de);
                        // Removal comes after the download and checksum, so a failure leaves the
                        // entry at the end and the next attempt handles it first.
                        list.remove(list.size() - 1);
                        if (skipped != 0) {
                            break;
                        }
                    }

                    String resultMessageTemplate = stringTable[1];
                    // Reached only once the list is drained or a skip break occurs; the break then
                    // ends the retry loop.
                    resultMessage = resultMessageTemplate + regularExpression + stringTable[2];
                    break;
                } catch (Exception e) {
                    // The last attempt rethrows the original exception; earlier ones sleep
                    // retryInterval seconds (60 gives 60000 ms), and an interrupted sleep simply
                    // moves on to the next attempt.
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
                    // Disconnecting after every attempt means each retry reconnects and repeats
                    // the directory and mode setup.
                    sftp.disconnect();
                }
                if (skipped != 0) {
                    break;
                }
            }
        } finally {
            // Closes the underlying connection once, after success or after the final exception.
            IOTools.close(sftp.getConnection());
        }
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symbolic links, then rejects the base
     * itself and anything outside it. Example: base /data/in with "../etc/x" gives /data/etc/x and
     * throws; Path.startsWith compares whole name elements, so /data/inbox is not under /data/in.
     */
    private static void checkLocalTarget(String localDirectory, String filename) throws IOException {
        File base = new File(localDirectory).getCanonicalFile();
        File target = new File(base, filename).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name: " + filename);
        }
    }

    /**
     * Keeps an existing list unchanged; otherwise copies the enumeration from getDirListingRegex
     * into a new list.
     */
    private List initFileList(ConnectionSettings sftp, List list) throws FtpException {
        if (list == null) {
            list = Collections.list(sftp.getDirListingRegex(regularExpression));
        }
        return list;
    }

    /**
     * On retries, tries to resume from the current local file length; if resuming throws, a full
     * download is done instead. The event is fired with the local file's path, name and length
     * after the transfer.
     */
    private void downloadFile(int i, ConnectionSettings sftp, DirectoryEntry2 de, File local) throws FtpException {
        if (i > 0) {
            try {
                sftp.resumeDownload(de.getFilename(), local.length());
            } catch (Exception ex) {
                sftp.download(de.getFilename(), de.getFilename());
                if (AbstractRemoteAction.skipFlag != 0) {
                    sftp.download(de.getFilename(), de.getFilename());
                }
            }
        } else {
            sftp.download(de.getFilename(), de.getFilename());
        }
        fireExternalFileDownloaded(local.getAbsolutePath(), local.getName(), local.length());
    }

    /**
     * Verification runs only when performChecksum is set and the server reports the feature in
     * stringTable[0]; otherwise it is skipped without error, and a verifyChecksum exception goes
     * to execute's retry handling.
     */
    private void checkIntegrity(ConnectionSettings sftp, File local, DirectoryEntry2 de) throws FtpException {
        if (performChecksum && sftp.isFeatureSupported(stringTable[0])) {
            sftp.verifyChecksum(local, de.getFilename());
        }
    }

    /**
     * Only a one-character input has its character XORed with 51; any other length is returned
     * unchanged as a char array.
     */
    private static char[] scramble(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 51;
        }
        return charArray;
    }

    /**
     * XORs each character in place with one of five constants chosen by index modulo 5, so indexes
     * 0, 5 and 10 share a key, then interns the resulting string.
     */
    private static String unscramble(char[] charArray) {
        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            switch (i % 5) {
                case 1:
                    charArray[i] ^= '\u0075';
                    break;
                case 2:
                    charArray[i] ^= '\u0029';
                    break;
                case 3:
                    charArray[i] ^= '\u0076';
                    break;
                case 4:
                    charArray[i] ^= '\u0033';
                    break;
                case 0:
                    charArray[i] ^= '\u0031';
                    break;
            }
        }
        return String.valueOf(charArray).intern();
    }
}
