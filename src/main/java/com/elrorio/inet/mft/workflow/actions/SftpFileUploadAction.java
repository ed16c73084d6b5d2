/*
 * Uploads one local file into a remote directory over SFTP, repeating the connect-and-transfer
 * sequence after failures. execute creates one client. Each attempt connects it, applies the
 * transfer mode, changes to remoteDirectory, calls uploadFile and then disconnects. The client's
 * log stream is closed once after all attempts, and the static initializer builds the description
 * and descriptors the getters return.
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
 * Action for uploading file using SFTP.
 *
 */
public class SftpFileUploadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Local path of the file to upload; it is also inserted into the result message.
     */
    private String localFile;
    private String remoteDirectory;
    /**
     * Extra attempts after the first: with 1, attempts run for i = 0 and i = 1.
     */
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

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        // A single client is reused and reconnects on each attempt.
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
                    sftp.changeDirectory(remoteDirectory);
                    uploadFile(sftp, file, i);
                    resultMessage = strings[0] + localFile + strings[1];
                    return;
                } catch (Exception e) {
                    // Only the final attempt (i equal to retryLimit) rethrows. Earlier failures
                    // wait retryInterval * 1000 ms, and an interrupt just shortens that wait.
                    if (i >= retryLimit) {
                        throw e;
                    } else {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException e1) {
                        }
                    }
                } finally {
                    // Disconnects after successful attempts as well as failed ones.
                    sftp.disconnect();
                }
                // The loop repeats only while the static AbstractRemoteAction.skipFlag is 0.
                // Otherwise a failed attempt ends execute with no exception and no result message.
                i++;
            } while (AbstractRemoteAction.skipFlag == 0);
        } finally {
            // Runs after every outcome, including a rethrown failure.
            IOTools.close(sftp.getLogStream());
        }
    }

    /**
     * On attempt 0 the whole file is sent. On later attempts uploadEntryAt resumes from the offset
     * that getLongProperty returns for the file name, and any exception there falls back to a full
     * upload. The event then reports the local absolute path, name and length.
     */
    private void uploadFile(FileTransferClient sftp, File file, int i) throws InetException {
        // on a retry, try to resume the partial upload first
        if (i > 0) {
            try {
                sftp.uploadEntryAt(file, sftp.getLongProperty(file.getName()));
            } catch (Exception e) {
                sftp.uploadEntry(file);
            }
        } else {
            sftp.uploadEntry(file);
        }
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    static {
        DESCRIPTION = unscramble(scramble(""));
        // Created once per class load, with LOG_ACTION_DESCRIPTOR closing the list.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
                new PropertyDescriptor(unscramble(scramble("")), false,
                        new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
                new PropertyDescriptor(unscramble(scramble("")), true),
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
     * Two fragments that execute places before and after localFile in resultMessage.
     */
    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * XORs the character with 43 only when the input is exactly one character long; otherwise it
     * returns an unchanged copy.
     */
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }

   /**
    * Walks the array in place, XORing position j with one of five keys chosen by j % 5, and
    * returns the interned string. Position 3 uses 72, and position 5 wraps to case 0 and uses 112.
    */
   private static String unscramble(char[] chars) {
       int i = chars.length;
       char result[] = chars;
       for (int j = 0; i > j; j++) {
         int k = 0;
         char c = result[j];
         switch (j % 5) {
           default:
             k = 43;
             break;
           case 1:
             k = 97;
             break;
           case 2:
             k = 3;
             break;
           case 3:
             k = 72;
             break;
           case 0:
             k = 112;
             break;
         }
         result[j] = (char)(c ^ k);
         continue;
       }

       return (new String(result)).intern();
   }
}
