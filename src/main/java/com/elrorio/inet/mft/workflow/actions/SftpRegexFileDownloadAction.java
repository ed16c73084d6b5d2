/*
 * Downloads over SFTP every entry the client lists for regularExpression in a remote directory,
 * placing them in localDirectory and retrying after failures. execute reads the skip flag once and
 * creates one client. Each attempt connects, applies the transfer mode, sets the local and remote
 * directories, and obtains the listing only once through initFileList. Entries are downloaded from
 * the end of that list and removed as they finish, so a later attempt continues with what remains.
 * The client is disconnected after each attempt, and its log stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.DirectoryEntry2;
import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.message.InetException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Action for downloading file using SFTP.
 *
 */
public class SftpRegexFileDownloadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Set as the client's local directory and concatenated with each entry name to build the File
     * used for resume offsets and reported paths.
     */
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Extra attempts after the first: with 3, up to four attempts run (i = 0 to 3).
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
        // Read once, so later changes to AbstractRemoteAction.skipFlag do not affect this run.
        // When it is set, only one file is downloaded and a failed attempt is not retried.
        boolean isSkipped = AbstractRemoteAction.skipFlag != 0;
        FileTransferClient sftp = createSftp();
        // Stays null until initFileList fills it.
        List files = null;
        try {
            int i = 0;
            do {
                if (i > retryLimit) {
                    break;
                }
                try {
                    sftp.connect();
                    initTransferMode(sftp);
                    sftp.setLocalDirectory(new File(localDirectory));
                    sftp.changeDirectory(remoteDirectory);
                    // the list is kept between retries so that finished files are not fetched again
                    files = initFileList(sftp, files);
                    while (!files.isEmpty()) {
                        // Takes the last entry. It is removed only after downloadFile returns, so
                        // a failed transfer leaves it at the tail to be tried first on the next
                        // attempt.
                        DirectoryEntry2 entry = (DirectoryEntry2) files.get(files.size() - 1);
                        // Only entry names reach the client. The File joins localDirectory and the
                        // name and serves for the resume offset and the event.
                        downloadFile(sftp, entry, new File(localDirectory + "" + entry.getName()), i);
                        files.remove(files.size() - 1);
                        if (isSkipped) {
                            break;
                        }
                    }
                    // An empty listing skips the loop and still reaches here, so the action
                    // succeeds with nothing downloaded.
                    resultMessage = strings[1] + regularExpression + strings[0];
                    return;
                } catch (Exception e) {
                    // The attempt whose index equals retryLimit rethrows. Earlier ones sleep
                    // retryInterval seconds, and an interrupt only cuts the sleep short.
                    if (i == retryLimit) {
                        throw e;
                    } else {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException e1) {
                        }
                    }
                } finally {
                    sftp.disconnect();
                }
                // Another attempt follows only when isSkipped was false at the start.
                i++;
            } while (!isSkipped);
        } finally {
            // Closed after all attempts, whatever the outcome.
            IOTools.close(sftp.getLogStream());
        }
    }

    /**
     * Lists the directory only when files is null, copying the enumeration into a list. On later
     * attempts the partly consumed list is returned as is.
     */
    private List initFileList(FileTransferClient sftp, List files) throws InetException {
        if (files == null) {
            files = Collections.list(sftp.listDirectory(regularExpression));
        }
        return files;
    }

    /**
     * On attempt 0 the entry is fetched in full. Later attempts first resume from the current
     * local length (a 2048-byte partial file resumes at 2048) and fall back to a full fetch if
     * that throws. The event reports the local file's path, name and length after the transfer.
     */
    private void downloadFile(FileTransferClient sftp, DirectoryEntry2 entry, File file, int i) throws InetException {
        // on a retry, try to resume the partial download first
        if (i > 0) {
            try {
                sftp.downloadFileFrom(entry.getName(), file.length());
            } catch (Exception e) {
                sftp.downloadFileTo(entry.getName(), entry.getName());
            }
        } else {
            sftp.downloadFileTo(entry.getName(), entry.getName());
        }
        fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    static {
        DESCRIPTION = unscramble(scramble(""));
        // Built once at class load, ending with LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
                new PropertyDescriptor(unscramble(scramble("")), false,
                        new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]
                        {unscramble(scramble("")),
                         unscramble(scramble("")),
                         unscramble(scramble(""))})),
                new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
                new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR,
        };

    }

    /**
     * Two fragments: execute places strings[1] before regularExpression and strings[0] after it.
     */
    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * A single-character input has its character XORed with 14; inputs of other lengths are copied
     * unchanged.
     */
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 14;
        }
        return chars;
    }

   /**
    * XORs each character in place with a key selected by index % 5 and returns the interned
    * string. Index 1 uses 87, and index 9 gives 4, which takes the default key 14.
    */
   private static String unscramble(char[] chars) {
       int i = chars.length;
       char result[] = chars;
       for (int j = 0; i > j; j++) {
         int k = 0;
         char c = result[j];
         switch (j % 5) {
           default:
             k = 14;
             break;
           case 1:
             k = 87;
             break;
           case 2:
             k = 3;
             break;
           case 3:
             k = 63;
             break;
           case 0:
             k = 78;
             break;
         }
         result[j] = (char)(c ^ k);
         continue;
       }

       return (new String(result)).intern();
   }
}
