/*
 * Copies a remote directory from an FTPS server into a local directory as a workflow action.
 * execute builds the connection with createFtps, points its local directory at localDirectory, and
 * tries connect up to retryLimit + 1 times, sleeping retryInterval seconds between failed
 * attempts. Once connected, it passes remoteDirectory, retryLimit, retryInterval and
 * performChecksum to downloadDir. On success it sets resultMessage, and the finally block releases
 * the connection and its log stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

// Downloads a remote directory over FTPS, retrying the connection up to the retry limit.

public class FtpsDirDownloadAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")),
                                   true
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   new IntegerField(21, 1, 65535, 1)
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   new PasswordField()
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   new BooleanField(true)
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   new DirectoryField()
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   new ChoiceField(new String[]{unscramble(scramble("")),
                                                                unscramble(scramble("")),
                                                                unscramble(scramble(""))}
                                   )
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   false,
                                   new ChoiceField(new String[]{unscramble(scramble("")),
                                                                unscramble(scramble("")),
                                                                unscramble(scramble(""))}
                                   )
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   new BooleanField(false)
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   ChoiceField.createRangeChoice(0, 9)
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   true,
                                   new IntegerField(60)
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   false,
                                   new FileField()
            ),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * This is the number of extra connect attempts after the first, and it is also passed to
     * downloadDir. It defaults to 0, which means one connect attempt with no sleep.
     */
    private int retryLimit;
    /**
     * This flag is only forwarded to downloadDir; this class does no checksum work itself.
     */
    private boolean performChecksum;
    /**
     * This must be set before execute runs, because new File(null) throws NullPointerException
     * before any connect attempt.
     */
    private String localDirectory;
    private String remoteDirectory;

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
        ConnectionSettings connectionSettings = createFtps();
        // The local target is set before connecting, so downloadDir finds it in place whichever
        // attempt succeeds.
        connectionSettings.setLocalDir(new File(localDirectory));
        // With retryLimit 2 the attempts are indices 0, 1 and 2. Failures at 0 and 1 sleep
        // retryInterval * 1000 milliseconds, for example 60000 ms when retryInterval is 60, and a
        // failure at 2 disconnects and rethrows. A successful connect breaks out of the loop at
        // once. A negative retryLimit skips the loop entirely, so downloadDir runs with no connect
        // call.
        for (int index = 0; index <= retryLimit; index++) {
            try {
                connectionSettings.connect();
                break;
            } catch (Exception e) {
                if (index < retryLimit) {
                    // The multiplication by 1000 treats retryInterval as seconds and converts it
                    // to the milliseconds Thread.sleep takes.
                    Thread.sleep((retryInterval * 1000));
                } else {
                    // The last failed attempt disconnects before rethrowing the original
                    // exception, because the later try block and its finally are never reached on
                    // this path.
                    connectionSettings.disconnect();
                    throw e;
                }
            }
        }

        try {
            connectionSettings.downloadDir(remoteDirectory, retryLimit, retryInterval, performChecksum);
            // This line is reached only if downloadDir returns normally: index 0 goes before the
            // path and index 1 after it.
            resultMessage = encodedStrings[0] + remoteDirectory + encodedStrings[1];
        } finally {
            connectionSettings.disconnect();
            IOTools.close(connectionSettings.getLogStream());
        }
    }
    // Flips the first character of strings shorter than two characters.
    private static char[] scramble(String s) {
    	 char[] chars = s.toCharArray();
    	 if (chars.length == 1) {
    	 chars[0] ^= 'e';
    	 }
    	 return chars;
    }

    // Decodes a string with a five-character XOR key.
    private static String unscramble(char[] chars) {
    	// The key repeats every five characters, with '^' at index 0 and 'P' at index 1. Index 4
    	// shares 'e' with scramble, and the result is interned so that equal results share one
    	// instance.
    	for (int i = 0,  length = chars.length; i < length; ++i) {
		char c = chars[i];
		 switch (i % 5) {
		 case 1:	chars[i] = (char) (c ^ ('P'));
		 break;
		 case 2:	chars[i] = (char) (c ^ ('p'));
		 break;
		 case 3:	chars[i] = (char) (c ^ ('|'));
		 break;
		 case 4:	chars[i] = (char) (c ^ ('e'));
		 break;
		 case 0:	chars[i] = (char) (c ^ ('^'));
		 break;
		 default:
		 break;
		 }
		 }
    	return new String(chars).intern();
    }

private static final String[] encodedStrings = new String[] {
unscramble(scramble("")),unscramble(scramble("")),
};
}
