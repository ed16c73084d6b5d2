/*
 * Uploads one local file over SCP to a remote directory, retrying on failure. execute gets a
 * client from createScp and makes up to retryLimit + 1 attempts. Each attempt connects, points the
 * client at the file's parent directory, uploads the file by name, then disconnects in a finally
 * block. On success it fires an external-upload event and sets resultMessage. The client's stream
 * is closed once after the loop, even when the final attempt throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileUploadAction
        extends AbstractScpAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR, 
    };

    private String localFile;
    private String remoteDirectory;
    /**
     * This is the number of extra attempts after the first. Zero means a single try, and a
     * negative value skips the loop entirely without an error.
     */
    private int    retryLimit;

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
    protected void execute()
            throws Exception {

        ScpClient scp = createScp();

        try {
            // A failure before the last attempt sleeps retryInterval * 1000 milliseconds and loops
            // again; the failure at i == retryLimit is rethrown.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();

                    File file = new File(localFile);

                    // localFile is split into its parent directory and bare name because upload
                    // takes a name relative to the client's local directory. For a bare name such
                    // as "data.csv", getParentFile returns null and that null is passed on.
                    scp.setLocalDir(file.getParentFile());

                    scp.upload(remoteDirectory, file.getName());

                    // The path and length come from the local file after the upload call returns;
                    // the remote side is not queried.
                    fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());

                    resultMessage = decodedStrings[0] + localFile + decodedStrings[1];
                    break;
                }
                catch (Exception e) {
                    if (i < retryLimit) {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        }
                        catch (InterruptedException e1) {
                        }
                    }
                    else {
                        throw e;
                    }
                }
                finally {
                    // Disconnects after every attempt, whatever its outcome, so a retry always
                    // reconnects from scratch.
                    scp.disconnect();
                }

                if(AbstractRemoteAction.skipFlag!=0)
                    break;

            }
        }
        finally {
            IOTools.close(scp.getStream());
        }
    }

    private static final String[] decodedStrings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble(""))
    };


    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        int offset = 0;
        if (chars.length == 1)
            chars[offset] ^= 28;
        return chars;
    }

    // XOR-decodes the encoded string constants with a five-char key
    private static String unscramble(char[] sArray) {
        for (int i = 0, length = sArray.length; i < length; i++) {
            sArray[i] ^= ((i % 5) == 0) ? 122 : ((i % 5) == 1) ? 45 : ((i % 5) == 2) ? 102 : ((i % 5) == 3) ? 10 : 28;
        }
        return new String(sArray).intern();
    }

}
