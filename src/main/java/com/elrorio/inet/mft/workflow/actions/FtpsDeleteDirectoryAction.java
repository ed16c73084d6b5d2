/*
 * Removes a directory on an FTPS server as a workflow action, configured through the static
 * descriptor array and the remoteDirectory and recursive properties. execute opens the connection
 * built by createFtps and, when recursive is true, asks the server to delete the directory in a
 * single deleteDir call. When recursive is false, it changes into the directory, checks the
 * listing with hasContent, may delete the plain files through deleteDirectoryContents, and removes
 * the directory from the original working directory. resultMessage is set only when these steps
 * finish without an exception, and the finally block always releases the connection and its log
 * stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.inet.ftp2.DirectoryEntry2;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

// Deletes a remote directory over FTPS.
public class FtpsDeleteDirectoryAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = unscramble(scramble(""));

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
                                   true,
                                   new BooleanField(true)
            ),
            new PropertyDescriptor(unscramble(scramble("")),
                                   false,
                                   new FileField()
            ),
            LOG_ACTION_DESCRIPTOR
    };

    private String remoteDirectory;
    /**
     * This defaults to true, so an action whose recursive property is never set removes the whole
     * tree with one deleteDir call.
     */
    private boolean recursive = true;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    /**
     * Unlike the create action, this setter does no validation, so a null value reaches deleteDir
     * or setDir unchanged.
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        ConnectionSettings connectionSettings = createFtps();
        try {
            connectionSettings.connect();
            if (recursive) {
                connectionSettings.deleteDir(remoteDirectory, recursive);
            } else {
                // The starting directory is captured before setDir so that deleteDir can later run
                // from it. A possibly relative remoteDirectory then resolves the same way it did
                // right after connect.
                String initialDirectory = connectionSettings.getDir();
                connectionSettings.setDir(remoteDirectory);
                if (!hasContent(connectionSettings.getDirListing())) {
                    deleteDirectoryContents(connectionSettings, initialDirectory);
                } else {
                    // In this branch recursive is false, so deleteDir is asked to remove only the
                    // directory itself.
                    connectionSettings.setDir(initialDirectory);
                    connectionSettings.deleteDir(remoteDirectory, recursive);
                }
            }
            resultMessage = encodedStrings[1] + remoteDirectory + encodedStrings[0];
        } finally {
            connectionSettings.disconnect();
            IOTools.close(connectionSettings.getLogStream());
        }
    }

    /**
     * This method runs while the session's working directory is remoteDirectory. It deletes every
     * entry whose isDirectory is false, leaves subdirectories in place, and then reads the listing
     * again. Only when hasContent reports true does it return to initialDirectory and delete
     * remoteDirectory non-recursively; otherwise the directory remains and the session stays
     * inside it.
     */
    private void deleteDirectoryContents(ConnectionSettings connectionSettings, String initialDirectory) throws Exception {
        for (Enumeration enumeration = connectionSettings.getDirListing(); enumeration.hasMoreElements(); ) {
            // Each element is cast to DirectoryEntry2, so any other element type in the listing
            // throws ClassCastException. That aborts the action before resultMessage is set.
            DirectoryEntry2 entry = (DirectoryEntry2) enumeration.nextElement();
            if (!entry.isDirectory()) {
                connectionSettings.deleteFile(entry.getFilename());
            }
        }
        if (hasContent(connectionSettings.getDirListing())) {
            connectionSettings.setDir(initialDirectory);
            connectionSettings.deleteDir(remoteDirectory, recursive);
        }
    }
    
    // Flips the first character of strings shorter than two characters.
    private static char[] scramble(String s) {
    	 char[] chars = s.toCharArray();
    	 if (chars.length == 1) {
    	 chars[0] ^= '\u0019';
    	 }
    	 return chars;
    }

    // Decodes a string with a five-character XOR key.
    private static String unscramble(char[] chars) {
    	// A one-character input is first XORed by scramble with the character used here for index
    	// 4, then XORed here with the index-0 key 'K'. Because these two keys differ, the two
    	// steps do not cancel out.
    	for (int i = 0,  length = chars.length; i < length; ++i) {
		char c = chars[i];
		 switch (i % 5) {
		 case 1:	chars[i] = (char) (c ^ ('{'));
		 break;
		 case 2:	chars[i] = (char) (c ^ ('\u0017'));
		 break;
		 case 3:	chars[i] = (char) (c ^ ('I'));
		 break;
		 case 4:	chars[i] = (char) (c ^ ('\u0019'));
		 break;
		 case 0:	chars[i] = (char) (c ^ ('K'));
		 break;
		 default:
		 break;
		 }
		 }
    	return new String(chars).intern();
    }

/**
 * Only execute reads this field: index 1 goes before the path in resultMessage and index 0 after
 * it.
 */
private static final String[] encodedStrings = new String[] {
unscramble(scramble("")),unscramble(scramble("")),
};
}
