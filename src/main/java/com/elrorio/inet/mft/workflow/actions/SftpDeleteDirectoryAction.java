/*
 * Connects to an SFTP server and removes one remote directory, then sets a result message,
 * disconnecting and closing the client's log stream in a finally block. When recursive is set, the
 * whole removal goes to the client's removeEntry in one call. Otherwise the action changes into
 * the directory, deletes its non-directory entries, and removes the directory only if a fresh
 * listing shows nothing but ignored names. Static tables of decoded strings supply the
 * description, the result-message pieces and the property descriptors for the configurable
 * settings.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.DirectoryEntry2;
import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

/**
 * This action deletes a directory from an SFTP server.
 */
public class SftpDeleteDirectoryAction extends AbstractSshAction {
    /**
     * Decoded once when the class initializes and returned unchanged by getDescription.
     */
    private static final String DESCRIPTION = decode( prepare( "" ) );

    /**
     * Entries 0 and 1 wrap the directory path in the result message; entry 2 is a name that
     * isEmptyDir does not count as content.
     */
    private static final String[] STRINGS = {
        decode( prepare( "" ) ),
        decode( prepare( "" ) ),
        decode( prepare( "" ) )
    };

    /**
     * Nine action-specific descriptors followed by the shared LOG_ACTION_DESCRIPTOR;
     * getPropertyDescriptors returns this same static array to every instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor( decode( prepare( "" ) ), true ),
        new PropertyDescriptor( decode( prepare( "" ) ), true, new IntegerField( 22, 1, 65535, 1  ) ),
        new PropertyDescriptor( decode( prepare( "" ) ), true ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new PasswordField() ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new FileField() ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new PasswordField() ),
        new PropertyDescriptor( decode( prepare( "" ) ), true ),
        new PropertyDescriptor( decode( prepare( "" ) ), true, new BooleanField( true ) ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new FileField() ),
        LOG_ACTION_DESCRIPTOR
    };

    private String remoteDirectory;
    /**
     * Defaults to true, so unless a caller sets it false, execute takes the single removeEntry
     * path.
     */
    private boolean recursive = true;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRecursive( boolean recursive ) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRemoteDirectory( String remoteDirectory ) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // The client must be connected before any directory call below; the finally block
        // disconnects it whichever branch runs or throws.
        FileTransferClient sftp = createSftp();
        try {
            sftp.connect();

            if ( recursive ) {
                // recursive is true here, so the client is asked to remove the directory together
                // with its contents.
                sftp.removeEntry( remoteDirectory, recursive );
            } else {

                // The starting directory is saved so the code can step back out before removing
                // remoteDirectory, because removeEntry receives the same path as was given to
                // changeDirectory.
                String curDir = sftp.getCurrentDirectory();
                sftp.changeDirectory( remoteDirectory );

                // This listing is consumed by isEmptyDir, so deleteDirectoryContents fetches its
                // own listings.
                if ( !isEmptyDir( sftp.listCurrentDirectory() ) ) {
                    deleteDirectoryContents( sftp, curDir );
                } else {
                    // dir is empty so it's safe to delete it
                    sftp.changeDirectory( curDir );
                    // recursive is false on this branch, so only the now-empty directory entry is
                    // removed.
                    sftp.removeEntry( remoteDirectory, recursive );
                }

            }
            resultMessage = STRINGS[0] + remoteDirectory + STRINGS[1];
        } finally {
            sftp.disconnect();
            IOTools.close( sftp.getLogStream() );
        }
    }

    /**
     * Expects the session to be inside remoteDirectory. It removes each non-directory entry by
     * name, then lists again. If only ignored names remain, it returns to curDir and removes the
     * directory. If subdirectories remain, nothing further is deleted and the session stays inside
     * remoteDirectory.
     */
    private void deleteDirectoryContents( FileTransferClient sftp, String curDir ) throws Exception {
        Enumeration e = sftp.listCurrentDirectory();
        while ( e.hasMoreElements() ) {
            DirectoryEntry2 dirEntry = (DirectoryEntry2) e.nextElement();
            if ( !dirEntry.isDirectory() ) {
                sftp.removeFile( dirEntry.getName() );
            }
        }

        Enumeration remainingFiles = sftp.listCurrentDirectory();
        if ( isEmptyDir( remainingFiles ) ) {
            // we've cleared the directory, so delete it
            sftp.changeDirectory( curDir );
            sftp.removeEntry( remoteDirectory, recursive );
        }
    }

    /**
     * Consumes the enumeration and returns false at the first entry whose name is neither empty
     * nor STRINGS[2]. For example, entries [STRINGS[2], "a.txt"] give false at the second entry,
     * while an enumeration with no elements gives true.
     */
    private boolean isEmptyDir( Enumeration remainingFiles ) throws Exception {
        while ( remainingFiles.hasMoreElements() ) {
            DirectoryEntry2 item = (DirectoryEntry2) remainingFiles.nextElement();
            String name = item.getName();
            if ( !name.equals( "" ) && !name.equals( STRINGS[2] ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the string into a new char array; only a one-character input gets an extra XOR with
     * 0x33 before decode, and other lengths pass through untouched.
     */
    private static char[] prepare( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        // Interning returns the canonical pooled instance for each decoded text.
        return new String( chars ).intern();
    }
}
