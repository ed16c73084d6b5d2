/*
 * Downloads one remote file over SFTP to a local path, repeating the connect-and-transfer sequence
 * after failures. execute creates one client. Each attempt connects it, applies the transfer mode,
 * sets its local directory to the parent of localFile and calls downloadFile. The client is
 * disconnected after every attempt, and its log stream is closed once at the end. The static
 * initializer builds the description and the descriptors that the getters return.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.message.InetException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Action for downloading file using SFTP.
 *
 */
public class SftpFileDownloadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteFile;
    /**
     * Full local target path: execute uses its parent as the client's local directory, and
     * downloadFile uses its name and current length.
     */
    private String localFile;
    /**
     * Extra attempts after the first: 0 gives one attempt, and 2 gives up to three (i = 0, 1, 2).
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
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
    protected void execute() throws Exception {
        // One client serves every attempt, and each attempt reconnects it.
        FileTransferClient sftp = createSftp();
        try {
            File file = new File(localFile);
            int i = 0;
            do {
                if (i > retryLimit) {
                    break;
                }
                try {
                    sftp.connect();
                    initTransferMode(sftp);
                    sftp.setLocalDirectory(file.getParentFile());
                    downloadFile(sftp, file, i);
                    resultMessage = strings[0] + remoteFile + strings[1];
                    return;
                } catch (Exception e) {
                    // The attempt numbered retryLimit rethrows its original exception. Earlier
                    // failures pause retryInterval seconds (5 gives 5000 ms), and an interrupt
                    // only ends the pause early.
                    if (i >= retryLimit) {
                        throw e;
                    } else {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException e1) {
                        }
                    }
                } finally {
                    // Runs on success too, so the connection is closed before the return
                    // completes.
                    sftp.disconnect();
                }
                // Retries continue only while the static AbstractRemoteAction.skipFlag is 0. Once
                // it is set, a failed attempt below the limit ends execute normally without
                // setting resultMessage.
                i++;
            } while (AbstractRemoteAction.skipFlag == 0);
        } finally {
            // Closed once, whether execute returns, breaks out or throws.
            IOTools.close(sftp.getLogStream());
        }
    }

    /**
     * Attempt 0 downloads in full. Later attempts resume from the local file's current length
     * (4096 bytes already present gives offset 4096) and fall back to a full download if that
     * throws. The event reports the length read after the transfer.
     */
    private void downloadFile(FileTransferClient sftp, File file, int i) throws InetException {
        // on a retry, try to resume the partial download first
        if (i > 0) {
            try {
                sftp.downloadToFile(file.getName(), remoteFile, file.length());
            } catch (Exception e) {
                sftp.downloadFileTo(file.getName(), remoteFile);
            }
        } else {
            sftp.downloadFileTo(file.getName(), remoteFile);
        }
        fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    static {
        DESCRIPTION = unscramble(scramble(""));
        // Built once at class load, with LOG_ACTION_DESCRIPTOR as the final entry.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
                new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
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
     * Two fragments that execute places before and after remoteFile to form resultMessage.
     */
    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Only a single-character input has its character XORed with 61; longer strings pass through
     * as a plain copy.
     */
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 61;
        }
        return chars;
    }

   /**
    * XORs each character in place with a key picked by index modulo 5, then interns the result.
    * For example, index 7 gives 7 % 5 = 2 and key 82, while index 4 hits the default and key 61.
    */
   private static String unscramble(char[] chars) {
       int i = chars.length;
       char result[] = chars;
       for (int j = 0; i > j; j++) {
         int k = 0;
         char c = result[j];
         switch (j % 5) {
           default:
             k = 61;
             break;
           case 1:
             k = 25;
             break;
           case 2:
             k = 82;
             break;
           case 3:
             k = 63;
             break;
           case 0:
             k = 117;
             break;
         }
         result[j] = (char)(c ^ k);
         continue;
       }

       return (new String(result)).intern();
   }
}
