/*
 * Creates a single directory on an FTPS server as a workflow action. The static descriptor array
 * lists the configurable properties, and createFtps turns the property values into the
 * ConnectionSettings that execute uses. execute connects, calls makeDir with remoteDirectory and,
 * on success, builds resultMessage by placing the path between two entries of encodedStrings. The
 * finally block disconnects and closes the log stream on every exit path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsCreateDirectoryAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = unscramble(scramble(""));
    /**
     * getPropertyDescriptors returns this one static array by reference on every call, so a caller
     * that changes an element changes it for every caller. LOG_ACTION_DESCRIPTOR is the final
     * entry.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {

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
                    new ChoiceField(new String[]{unscramble(scramble("")),
                            unscramble(scramble("")),
                            unscramble(scramble(""))}
                    )
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                    true
            ),
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * This field is set only through setRemoteDirectory, which first passes the value to
     * Assert.isValidString. It is null until set, and execute hands it straight to makeDir.
     */
    private String remoteDirectory;

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        ConnectionSettings connectionSettings = createFtps();
        // resultMessage is assigned only after makeDir returns. If connect or makeDir fails,
        // resultMessage is left untouched and the exception propagates once the finally block has
        // run.
        try {
            connectionSettings.connect();
            connectionSettings.makeDir(remoteDirectory);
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
    	 chars[0] ^= 'M';
    	 }
    	 return chars;
    }

    // Decodes a string with a five-character XOR key.
    private static String unscramble(char[] chars) {
    	// Each character is XORed with a key chosen by its index mod 5, so index 5 reuses the
    	// index-0 key 'H' and index 6 reuses the index-1 key 'h'. The default branch is
    	// unreachable because i is never negative, and intern makes equal results share one String
    	// instance.
    	for (int i = 0,  length = chars.length; i < length; ++i) {
		char c = chars[i];
		 switch (i % 5) {
		 case 1:	chars[i] = (char) (c ^ ('h'));
		 break;
		 case 2:	chars[i] = (char) (c ^ ('U'));
		 break;
		 case 3:	chars[i] = (char) (c ^ ('f'));
		 break;
		 case 4:	chars[i] = (char) (c ^ ('M'));
		 break;
		 case 0:	chars[i] = (char) (c ^ ('H'));
		 break;
		 default:
		 break;
		 }
		 }
    	return new String(chars).intern();
    }

/**
 * This field is declared after the code that reads it, but only execute reads it. Class
 * initialization has finished before any instance can run execute.
 */
private static final String[] encodedStrings = new String[] {
unscramble(scramble("")),unscramble(scramble("")),
};
}
